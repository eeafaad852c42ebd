/*
 * Displays one step of a panel device as a card and advances the panel when its button is pressed.
 * The card holds a header from the profile title, the step description, the step button and an
 * optional icon. start packs the screen item into the subpage arguments. The base page resolves it
 * into a BasePanel through castDevice and fills the views through bindDevice. Each click asks the
 * panel for its next step: if there is one, the selection is refreshed in place, otherwise the
 * activity closes.
 */
package app.ui.subpage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.chart.model.ScreenBase;
import app.chart.model.SettingsScreens.BasePanel;
import app.data.model.ActivityHost;
import app.resources.ids.DimenIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.water.setup.PanelBase;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.ViewUtils;

/**
 * Shows the current step of a device panel with a button to execute it.
 */
public final class ActionCardPage extends AbstractDevicePage<BasePanel<?>> implements View.OnClickListener {

    private TextView description = null;
    private Button action = null;
    private ImageView icon = null;

    /**
     * Starts the page for a given item to setup with.
     *
     * @param parent parent context
     * @param item   the item to process
     */
    public static final void start(Context parent, ScreenBase item) {

        ActivityHost args = UiSubpageReflectionActivity.newBuilder(parent);

        AbstractDevicePage.putDevice(args, item);
        UiSubpageReflectionActivity.startWith(parent, ActionCardPage.class, args);
    }

    @Override
    public final void onUserVisibilityChanged(boolean isVisible) {
        super.onUserVisibilityChanged(isVisible);

        // The flag is reset every time the page becomes visible, not only the first time, so
        // coming back to the page also clears it.
        if (isVisible) {
            BasePanel<?> panel = getCurrentDevice();

            if (null != panel) {
                // Opening the page clears the panel's final-step flag.
                panel.setFinalStep(false);
            }
        }
    }

    @Override
    final BasePanel<?> castDevice(PanelBase widget) {

        // Any other widget type yields null, which the null checks in onUserVisibilityChanged and
        // onClick treat as no device.
        return widget instanceof BasePanel<?> ? (BasePanel<?>) widget : null;
    }

    @Override
    final void bindDevice(BasePanel<?> e) {

        TextView header = (TextView) findViewInContent(ViewIds.actionCardHeader);

        this.description = (TextView) findViewInContent(ViewIds.actionCardDescription);
        this.action = (Button) findViewInContent(ViewIds.actionCardButton);
        this.icon = (ImageView) findViewInContent(ViewIds.actionCardIcon);

        Context context = getContext();
        ScreenBase profile = getCurrentProfile();

        ViewUtils.setTextSafe(header, profile.getTitle(context));

        if (null != this.description) {
            this.description.setText(e.formatStepDesc(context));
        }
        if (null != this.action) {
            this.action.setText(e.formatStep(context));
        }
        if (null != this.icon) {
            // When the panel has no advanced sensor the max height is 0, which collapses the icon.
            this.icon.setMaxHeight(e.hasSensorAdvanced() ? DimenIds.imageMaxHeight : 0);
        }
        // The click listener is still attached below, so a disabled button simply gets no clicks.
        if (!e.canHandle(this, profile)) {
            ViewUtils.setEnabledState(false, this.action);
        }

        ViewUtils.setClickListener(this, this.action);

    }

    @Override
    protected final int getLayoutResId() {

        return ViewIds2.pageActionCard;
    }

    /**
     * Executes the next step of the current panel, or closes the page if there is none.
     *
     * @param v triggered view element
     */
    @Override
    public void onClick(View v) {

        if (null == v) {
            return;
        }

        BasePanel<?> panel = getCurrentDevice();

        if (v == this.action && null != panel) {
            // A false return means there is no further step, so the page closes instead of
            // rebinding.
            if (panel.requestNextStep()) {
                updateSelection(panel, false);
            } else {
                finishActivity();
            }
        }
    }

}
