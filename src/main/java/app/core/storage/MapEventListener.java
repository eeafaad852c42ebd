/*
 * Callback that reports an integer event code together with the CsMapView that raised it.
 */
package app.core.storage;

import de.zentedor.tools.ui.CsMapView;

public interface MapEventListener
{
	public abstract void onMapEvent(CsMapView source, int eventCode);
}
