/*
 * Panel contract adding a MessageDialog display, an overlay flag and a per-index enabled check.
 */
package app.water.setup;

import de.zentedor.tools.ui.MessageDialog;

public interface StatusPanel extends PanelBase {
    MessageDialog getDisplay();

    boolean hasOverlay();

    boolean isEnabledAt(int index);
}
