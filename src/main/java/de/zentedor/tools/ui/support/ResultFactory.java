/*
 * Builds the ActivityHost that ResultDispatch starts or sends, using the supplied Context.
 */
package de.zentedor.tools.ui.support;

import android.content.Context;

import app.data.model.ActivityHost;

public interface ResultFactory {

    ActivityHost buildResult(final Context context);

}
