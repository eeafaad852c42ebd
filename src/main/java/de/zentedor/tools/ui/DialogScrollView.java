/*
 * Acts as a ScrollView for AlertDialog content that caps its own height so that the dialog's
 * button bar still fits below it. setDialog supplies the dialog. On the first AT_MOST measure, the
 * view takes a dialog button, walks up to the ancestor of that button which sits directly under
 * the nearest LinearLayout above this view, and measures it. It then caches the offered limit
 * minus that height. The dialog reference is dropped after that single lookup, and the cached cap
 * is used for every later measure.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

final class DialogScrollView extends ScrollView {

	private AlertDialog dialog = null;
	private Integer maxHeight = null;

	public DialogScrollView(Context context) {
		super(context);
	}

	/**
	 * Returns null if any step fails. The bar is measured with the given width and an UNSPECIFIED
	 * height, so it reports its natural height.
	 */
	private final Integer measureButtonHeight(int widthSpec) {
		Button button = findDialogButton();

		if (button != null) {
			ViewParent dialogParent = findLinearLayoutParent();

			if (dialogParent != null) {
				View buttonParent = findChildOfParent(button, dialogParent);

				if (buttonParent != null) {
					buttonParent.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					return buttonParent.getMeasuredHeight();
				}
			}
		}

		return null;
	}

	/**
	 * Tries the positive, negative and neutral buttons in that order and clears the dialog
	 * reference whether or not a button was found, so the lookup happens only once.
	 */
	private final Button findDialogButton() {
		AlertDialog dialog = this.dialog;
		if (dialog == null)
			return null;

		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

		if (button == null)
			button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

		if (button == null)
			button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

		this.dialog = null;
		return button;
	}

	private final ViewParent findLinearLayoutParent() {
		ViewParent result = getParent();

		while ((result != null) && !(result instanceof LinearLayout))
			result = result.getParent();

		return result;
	}

	// Walks up from the button and returns the ancestor that is a direct child of the given parent.
	private static final View findChildOfParent(Button button, ViewParent parent) {
		ViewParent previous = button.getParent();
		ViewParent current = previous;

		if (current != null)
			current = current.getParent();

		while ((current != null) && (current != parent)) {
			previous = current;
			current = current.getParent();
		}

		if ((current == parent) && (previous instanceof View))
			return (View) previous;
		else
			return null;
	}

	public final void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		int mode = MeasureSpec.getMode(heightSpec);

		if (mode == MeasureSpec.AT_MOST) {
			int sizeLimit = MeasureSpec.getSize(heightSpec);

			// Example: a limit of 800 with a 120 px bar caches 680. A 900 px bar would give a
			// negative value, which is clamped to 1. When no button is found, the first limit
			// itself is cached.
			if (this.maxHeight == null) {
				Integer buttonHeight = measureButtonHeight(widthSpec);

				int maxHeight;

				if (buttonHeight == null)
					maxHeight = sizeLimit;
				else {
					maxHeight = sizeLimit - buttonHeight;
					if (maxHeight <= 0)
						maxHeight = 1;
				}

				this.maxHeight = maxHeight;
			}

			// The spec is only narrowed. A later limit of 600 against a cached 680 passes through
			// unchanged.
			if (sizeLimit > this.maxHeight)
				heightSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, mode);
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	public final void setLayoutParams(ViewGroup.LayoutParams params) {
		// Turns MATCH_PARENT into WRAP_CONTENT in the caller's params object, so the content
		// height comes from onMeasure and is not forced to fill the dialog.
		if ((params != null) && (params.height == LayoutParams.MATCH_PARENT))
			params.height = LayoutParams.WRAP_CONTENT;

		super.setLayoutParams(params);
	}
}
