/*
 * Callback for clicks on details button views, handed the clicked button.
 */
package app.heating.options;

import de.zentedor.syr.connect.ui.view.UiDetailsButtonView;

public interface DetailsButtonListener {
    void onDetailsButtonClick(UiDetailsButtonView button);
}
