/*
 * Common contract extended by ItemPanel, ScreenPanel, StatusPanel and ViewHost: a createView
 * factory returning ConnectionInfo, info-button wiring, a screen check, and visible, read-only and
 * editable flags.
 */
package app.water.setup;

import android.content.Context;

import app.chart.model.ScreenBase;
import app.data.model.ResourceContext;
import app.device.ConnectionInfo;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvInfosView;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;

public interface PanelBase {
  ConnectionInfo createView(Context context);

  void bindInfoButton(UiScDevicesOvInfosView view, UiInfoableButtonView.InfoClickListener listener);

  boolean canHandle(ResourceContext.ContextProvider provider, ScreenBase screen);

  boolean isVisible();

  boolean isReadOnly();

  boolean isEditable();
}
