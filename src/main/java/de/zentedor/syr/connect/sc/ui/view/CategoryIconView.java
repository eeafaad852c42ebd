/*
 * Shows a three-step water hardness indicator in which only the icon for the chosen level is lit,
 * plus an info button that opens a help page. setCategory swaps the three images and stores the
 * level as a tag on the info button. onClick later reads that tag back to choose which help text
 * to build, so the level-specific text only appears once setCategory has run. The optional info
 * listener is told of the click before the help page is started.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.device.model.HardnessLevel;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.text.model.CompositeText;

import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

public final class CategoryIconView extends ViewBase implements View.OnClickListener {
    // held fields
    private ImageView lowIcon = null;
    private ImageView midIcon = null;
    private ImageView highIcon = null;
    private View infoButton = null;
    private UiInfoableButtonView.InfoClickListener infoClickListener = null;

    // construction
    public CategoryIconView(Context context) {
        super(context);
        // initializing
        initViews();
    }

    // private methods
    private final void initViews() {
        // find views from inflated view
        lowIcon = (ImageView) findViewById(ViewIds.category_low);
        midIcon = (ImageView) findViewById(ViewIds.category_mid);
        highIcon = (ImageView) findViewById(ViewIds.category_high);
        // Only the info button gets this view as click listener; the three icons are display only.
        infoButton = findViewById(ViewIds.category_info);
        // initializeViews
        ViewUtils.setClickListener(this, infoButton);
    }

    // protected methods
    @Override
    protected final int getLayoutId() {
        return ViewIds2.category_icon_view;
    }

    // event methods
    @Override
    public final void onClick(View view) {
        // Clicks from any other view are ignored, so the listener and the help page react to the
        // info button alone.
        if (view != null && view == infoButton) {
            if (infoClickListener != null) {
                infoClickListener.onInfoClick(this);
            }
            // determine text
            final CompositeText text;
            // The level is the tag written by setCategory; a missing tag or any level other than
            // whcInherited falls through to the general legend text below.
            HardnessLevel water = (HardnessLevel) ViewUtils.getTagOfType(view, ViewIds.category_info, HardnessLevel.class);
            if (water == HardnessLevel.whcInherited) {
                text = new CompositeText().appendResId(StringIds.hardness_inherited_info).appendString("<br/><br/>").appendResId(StringIds.hardness_inherited_hint);
            } else {
                // The general text lists the low, mid and high explanations, each after a coloured
                // dot (green, yellow, red) in HTML markup, with blank lines between the parts.
                text = new CompositeText().appendResId(StringIds.hardness_info).appendString("<br/><br/>").appendString("<font size=\"12\" color=\"green\">&#9679;</font> ").appendResId(StringIds.hardness_low_info).appendString("<br/><br/>").appendString("<font size=\"12\" color=\"yellow\">&#9679;</font> ").appendResId(StringIds.hardness_mid_info).appendString("<br/><br/>").appendString("<font size=\"12\" color=\"red\">&#9679;</font> ").appendResId(StringIds.hardness_high_info);
            }
            ImageTextSubpageActivity.startWithImageObjects(getContext(), null, text, true);
        }
    }

    // public methods
    public final void setCategory(HardnessLevel category) {
        // update images
        int drawId = DrawableIds.category_off;
        // Every icon whose level does not match shows the off drawable: for example whcMid lights
        // only midIcon, while whcInherited or null leaves all three off.
        ViewUtils.setImageResource(lowIcon, category == HardnessLevel.whcLow ? DrawableIds.category_low : drawId);
        ViewUtils.setImageResource(midIcon, category == HardnessLevel.whcMid ? DrawableIds.category_mid : drawId);
        ViewUtils.setImageResource(highIcon, category == HardnessLevel.whcHigh ? DrawableIds.category_high : drawId);
        // update info
        ViewUtils.setTagValue(infoButton, ViewIds.category_info, category);
    }

    // public methods
    public final void setOnInfoClickListener(UiInfoableButtonView.InfoClickListener listener) {
        // store click listener
        infoClickListener = listener;
    }
}
