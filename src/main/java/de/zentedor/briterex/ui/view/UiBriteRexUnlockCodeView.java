/*
 * Shows an unlock code as a QR image under an optional title and subtitle. The title and subtitle
 * come first from XML attributes and can later be replaced through setTexts. setCode cleans the
 * code text and turns it into a bitmap; empty text clears the image.
 */
package de.zentedor.briterex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ids.QrLayoutIds;
import app.res.ResourceIds;
import app.resources.ids.ViewIds;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ImageUtils;

import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

public final class UiBriteRexUnlockCodeView extends ViewBase {

    private static final int[] styleableAttrs = ResourceIds.unlockCodeView;
    private ImageView qrImageView;
    private TextView titleView;
    private TextView subtitleView;


    public UiBriteRexUnlockCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(obtainStyledAttributes(attrs, styleableAttrs));
    }


    /**
     * Reads the title and subtitle attributes, finds the three child views and applies the texts.
     * A null TypedArray leaves both texts null, which hides both views.
     */
    private void initFromAttributes(final TypedArray a) {

        String title = null;
        String subtitle = null;
        final int count = (a == null ? 0 : a.getIndexCount());

        if (a != null) {
            try {
                for (int i = 0; i < count; i++) {
                    final int attribute = a.getIndex(i);

                    if (attribute == ResourceIds.unlockCodeTitle) {
                        title = a.getString(attribute);
                        continue;
                    }
                    if (attribute == ResourceIds.unlockCodeSubtitle) {
                        subtitle = a.getString(attribute);
                        continue;
                    }
                    if (DebugLog.enabled) {
                        DebugLog.log(this, "Unhandled Index: " + attribute);
                    }
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                a.recycle();
            }
        }

        titleView = (TextView) findChildView(ViewIds.txtUnlockTitle);
        subtitleView = (TextView) findChildView(ViewIds.txtUnlockSubtitle);
        qrImageView = (ImageView) findChildView(ViewIds.imgUnlockCode);

        setOptionalText(titleView, title);
        setOptionalText(subtitleView, subtitle);

        // isInEditMode is true in the layout editor preview; the image is cleared only at runtime,
        // so any preview drawable stays visible.
        if (qrImageView != null && ! isInEditMode()) {
            qrImageView.setImageBitmap(null);
        }
    }


    /**
     * A null text passes false as the visibility state for the view.
     */
    private static void setOptionalText(final TextView view, final String text) {
        ViewUtils.setVisibilityState(view, text != null);
        ViewUtils.setTextSafe(view, text);
    }


    @Override
    protected int getLayoutId() {
        return QrLayoutIds.footerLayout;
    }


    public void setTexts(final String title, final String subtitle) {
        setOptionalText(titleView, title);
        setOptionalText(subtitleView, subtitle);
    }


    /**
     * A null or blank code and a missing image view both leave no bitmap decoded. With text, the
     * old image is cleared before decoding. For example, "ab c\r\n" becomes "ab+c" before it is
     * decoded.
     */
    public void setCode(final String unlockCodeQrText) {
        if (qrImageView != null) {
            if (StringUtils.hasText(unlockCodeQrText)) {
                ImageUtils.clearImage(qrImageView);
                // spaces become '+', line breaks are removed
                final String unlockCodeCleaned = unlockCodeQrText
                    .replaceAll("\\u0020", "+")
                    .replaceAll("[\\r\\n]", "");
                final Bitmap bm = ImageUtils.decodeBitmap(unlockCodeCleaned);
                qrImageView.setImageBitmap(bm);
            } else {
                qrImageView.setImageBitmap(null);
            }
        }
    }
}
