/*
 * Routes scanned QR text to one of three subclass hooks. Text without a context, empty text, or
 * text that does not match the detection URL parts from AppSettings goes to handleDefaultUrl, as
 * does a matching link that has neither parameter, and isKnown returns that hook's result.
 * Otherwise a non-empty "q" parameter takes precedence over "a", and the method returns true.
 * handleIntent is left empty.
 */
package app.pellevex;

import android.content.Context;
import android.content.Intent;

import app.core.StringUtils;
import app.download.UrlUtil;
import app.briterex.settings.AppSettings;
import app.wifi.api.WifiApi;

import de.zentedor.tools.zxing.ui.ScanResultHandler;

public abstract class QrScanHandler implements WifiApi, ScanResultHandler
{
	
	protected QrScanHandler()
	{
	}
	
	
	
	
	@Override
	public final boolean isKnown(Context context, String qrCodeText)
	{
		if ((context == null) || !isRecognizedUrl(context, qrCodeText))
			return handleDefaultUrl(context, qrCodeText);
		// a recognized link carries either a QR code ("q") or an action ("a") parameter
		final String qrCode = UrlUtil.extractParam(qrCodeText, "q");
		if (StringUtils.isNotEmpty(qrCode))
		{
			handleQrUrl(context, qrCode, qrCodeText);
			return true;
		}
		final String action = UrlUtil.extractParam(qrCodeText, "a");
		if (StringUtils.isNotEmpty(action))
		{
			handleActionUrl(context, action, qrCodeText);
			return true;
		}
		return handleDefaultUrl(context, qrCodeText);
	}
	
	private final boolean isRecognizedUrl(Context context, String url)
	{
		if (StringUtils.isEmpty(url))
			return false;
		// When the settings are missing or their parse failed, find returns null and no link
		// counts as recognized.
		final AppSettings settings = AppSettings.find(context);
		return (settings != null) && settings.matchesBriteRexDetectionUrl(url);
	}
	
	protected abstract boolean handleDefaultUrl(Context context, String qrCodeText);
	
	protected abstract void handleQrUrl(Context context, String qr, String qrCodeText);
	
	protected abstract void handleActionUrl(Context context, String action, String qrCodeText);
	
	
	
	
	@Override
	public final void handleIntent(Intent intent)
	{
	}
	
}
