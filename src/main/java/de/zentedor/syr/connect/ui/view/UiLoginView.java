/*
 * A login form with username and password fields, a remember switch, and login and register
 * buttons. The constructor applies an optional heading text from XML and looks up the inner views.
 * The getters read the fields with empty-string fallbacks, and setCredentials prefills them.
 * setOnLoginClickListener wires both buttons so onClick can pass this form to the matching
 * callback.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.res.ResourceIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.core.StringUtils;
import app.data.model.DebugLog;

import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

public final class UiLoginView extends ViewBase implements View.OnClickListener
{
	public static interface LoginClickListener
	{
		public void onLoginClick(UiLoginView v);
		public void onRegisterClick(UiLoginView v);
	}
	private static final int[]	attributeIds		= ResourceIds.Q1;

	private EditText 		usernameField		= null;
	private EditText 		passwordField		= null;
	private SwitchCompat	rememberSwitch		= null;
	private Button			loginButton			= null;
	private Button			registerButton		= null;
	private LoginClickListener	loginClickListener	= null;

	public UiLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(obtainStyledAttrs(attrs, attributeIds));
	}
	private void initViews (TypedArray a) {
		// Only one attribute is handled: its text goes to a heading found with findViewById. Any
		// other attribute is logged when debug logging is on, and the array is recycled in
		// finally.
		if (a != null)
			try {
				final int count	= a.getIndexCount();
				for (int i = 0; i < count; i++) {
					final int attr	= a.getIndex(i);
					if (attr == ResourceIds.R1)
						ViewUtils.setTextSafe((TextView) findViewById(ViewIds.j8), a.getString(attr));
					else if (DebugLog.enabled)
						DebugLog.log(this, "Unhandled Index: " + attr);
				}
			}
			finally {
				a.recycle();
			}
		this.usernameField	= findInnerView(ViewIds.Y2);
		this.passwordField	= findInnerView(ViewIds.Z2);
		this.rememberSwitch	= findInnerView(ViewIds.B7);
		this.loginButton	= findInnerView(ViewIds.n0);
		this.registerButton	= findInnerView(ViewIds.m0);
	}

	@Override
	protected final int getLayoutId() {
		return ViewIds2.b1;
	}

	public final String getPassword() {
		// A missing field or null text gives an empty string. The password is returned as typed,
		// without the trimming applied to the username.
		return StringUtils.nullToEmpty(this.passwordField == null ? null : StringUtils.textToString(this.passwordField.getText()));
	}
	public final String getUsername() {
		// The result is trimmed, so " bob " becomes "bob" and a field holding only spaces gives
		// "".
		return StringUtils.nullToEmpty(this.usernameField == null ? null : StringUtils.textToString(this.usernameField.getText()))
				.trim();
	}
	public final boolean isRememberChecked() {
		final CompoundButton	remember	= this.rememberSwitch;
		// A missing switch counts as unchecked.
		return remember != null && remember.isChecked();
	}
	public final void setCredentials(String username, String password, boolean remember) {
		ViewUtils.setTextSafe(this.usernameField, username);
		ViewUtils.setTextSafe(this.passwordField, password);
		// The remember state is applied only if the switch exists.
		if (this.rememberSwitch != null)
			this.rememberSwitch.setChecked(remember);
	}

	@Override
	public final void onClick(View v) {
		if (v == null)	return;
		// Both callbacks receive this form, so the listener can read getUsername, getPassword and
		// isRememberChecked from it.
		if (v == this.loginButton) {
			if (this.loginClickListener != null)
				this.loginClickListener.onLoginClick(this);
		}
		else if (v == this.registerButton) {
			if (this.loginClickListener != null)
				this.loginClickListener.onRegisterClick(this);
		}
	}
	public final void setOnLoginClickListener(LoginClickListener listener) {
		this.loginClickListener	= listener;
		// Both buttons use this view as their handler only while a listener is set. A null
		// listener detaches both, so their clicks no longer reach onClick.
		ViewUtils.setClickListener(listener == null ? null : this, this.loginButton);
		ViewUtils.setClickListener(listener == null ? null : this, this.registerButton);
	}
}
