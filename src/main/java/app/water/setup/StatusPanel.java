package app.water.setup;

import de.zentedor.tools.ui.Display;

/**
 * isEnabledAt takes one index, unlike the row and column panels.
 */
public interface StatusPanel extends PanelBase {
    Display getDisplay();

    boolean hasOverlay();

    boolean isEnabledAt(int index);
}
