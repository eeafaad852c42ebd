/*
 * A terms-acceptance block, made of a button that opens the terms text in a dialog and a check box
 * that records acceptance. Choosing the positive answer in that dialog ticks the box.
 * checkAgbAccepted tells the caller whether the box is ticked and shows a warning dialog if it is
 * not. restoreState registers the box with the DialogHost under a fixed key and clears it on a
 * fresh creation.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.core.StringUtils;

import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.LayoutInflatingView;
import de.zentedor.tools.ui.ResultListener;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;

public final class UiScRegistrationAgbView extends LayoutInflatingView implements View.OnClickListener
{
	private static final String		tag					= UiScRegistrationAgbView.class.getSimpleName();
	/**
	 * The key is prefixed with the class's simple name so it stays apart from other views' keys in
	 * the same host.
	 */
	private static final String		agbReadKey			= tag + "chkAgbRead";

	private Button					agbButton;
	private CheckBox				agbCheckBox;

	public UiScRegistrationAgbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	private final void initViews() {
		// In the layout editor no inner views are looked up, so agbCheckBox stays null and the
		// other methods must not be called there.
		if (isInEditMode()) 	return;
		this.agbButton		= findViewById(ViewIds.D0);
		this.agbCheckBox	= findViewById(ViewIds.l2);
		ViewUtils.setClickListener(this, this.agbButton);
	}

	@Override
	protected final int getLayoutId() {
		return ViewIds2.V0;
	}

	public final void saveState(DialogHost state) {
		if (state != null)
			state.putView(agbReadKey, this.agbCheckBox);
	}
	public final boolean checkAgbAccepted() {
		// When the box is not ticked, the warning dialog is shown and false is returned at once,
		// without waiting for the dialog.
		if (this.agbCheckBox.isChecked())	return true;
		new MessageDialog()
			.setTitle(StringIds.Fc)
			.setMessage(StringIds.N0)
			.setPositiveButton(StringIds.Ac)
			.show(getContext(), null);
		return false;
	}
	public final void restoreState(DialogHost state, boolean isCreate) {
		saveState(state);
		// The box is cleared when there is no host, or on a creation that is not restored from
		// saved state. Otherwise it is left as it is.
		if (state == null || (isCreate && ! state.isRestored()))
			this.agbCheckBox.setChecked(false);
	}
	@Override
	public final void onClick(View v) {
		if (v == this.agbButton) {
			final ResultListener	listener	= new ResultListener() {
				@Override
				public final void onResult(ToolsDialogBase dialog, DialogResult result) {
					// Only a positive result ticks the box. A negative or any other result leaves
					// it as it was and never unticks it.
					if (result == DialogResult.drPositive)
						UiScRegistrationAgbView.this.agbCheckBox.setChecked(true);
				}
			};
			// Carriage returns are removed and newlines become <br/>, because the message is shown
			// as HTML. For example, "A\r\nB" becomes "A<br/>B".
			final String	contractText	= StringUtils.replaceAll(
					StringUtils.replaceAll(
						StringUtils.getString(getContext(), StringIds.O0),
						"\r", ""),
					"\n", "<br/>");
			new MessageDialog()
				.setTitle(StringIds.P0)
				.setMessage(contractText)
				.enableHtml()
				.setPositiveButton(StringIds.B0)
				.setNegativeButton(StringIds.k1)
				.show(getContext(), listener);
		}
	}
}
