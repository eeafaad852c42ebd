package de.zentedor.tools.zxing.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Receives what the scanner view decoded: isKnown gets the text and returns true when it handled
 * it; handleIntent gets the result intent the scanner returns for text nobody handled.
 */
public interface ScanResultHandler {

	public boolean isKnown(Context context, String text);

	public void handleIntent(Intent intent);

}
