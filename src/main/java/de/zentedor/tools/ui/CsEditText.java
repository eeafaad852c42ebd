package de.zentedor.tools.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Locale;

/**
 * Edit field that reports text changes to its own listeners (unless a change is made without notification) and
 * reads and writes its text as int or double value.
 */
public class CsEditText extends EditText {
	/**
	 * Receives the text changes of a {@link CsEditText}.
	 */
	public interface TextChangeListener {
		void beforeTextChanged(CsEditText view, CharSequence s, int start, int count, int after);

		void onTextChanged(CsEditText view, Editable s);
	}

	/**
	 * Receives the new text of a {@link CsEditText} after each change.
	 */
	public interface OnCsEditTextListener {
		void onEditTextChanged(CsEditText view, String value);
	}

	private TextChangeListener textChangeListener = null;
	private OnCsEditTextListener editTextListener = null;
	/**
	 * Count of decimals setDoubleValue() writes.
	 */
	private int decimals = 0;
	private boolean notifyChanges = true;

	public CsEditText(Context context) {
		super(context);

		init();
	}

	public CsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	private final void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (notifyChanges && (textChangeListener != null)) {
					textChangeListener.beforeTextChanged(CsEditText.this, s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (notifyChanges) {
					if (textChangeListener != null) {
						textChangeListener.onTextChanged(CsEditText.this, s);
					}

					if (editTextListener != null) {
						editTextListener.onEditTextChanged(CsEditText.this, s.toString());
					}
				}
			}
		});
	}

	public final void setOnCsTextChangeListener(TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	public final void setOnCsEditTextListener(OnCsEditTextListener listener) {
		this.editTextListener = listener;
	}

	/**
	 * Sets the text and notifies the listeners.
	 */
	public final void setValue(String value) {
		setTextValue(true, value);
	}

	/**
	 * Sets the text and puts the cursor at its end; with notify false the listeners are not told.
	 */
	public final void setTextValue(boolean notify, String value) {
		final boolean previous = this.notifyChanges;

		this.notifyChanges = notify;

		try {
			setText(value);
			setSelection(length());
		} finally {
			this.notifyChanges = previous;
		}
	}

	/**
	 * Returns the text, never null.
	 */
	public final String getTextValue() {
		final Editable text = getText();

		return ((text == null) ? "" : text.toString());
	}

	public final void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	/**
	 * A number in the text that already reads as value is kept, so that a number being typed ("3."
	 * on the way to "3.5") stays as typed.
	 */
	public final void setDoubleValue(boolean notify, double value) {
		try {
			if (Double.parseDouble(getTextValue().trim().replace(',', '.')) == value) {
				return;
			}
		} catch (NumberFormatException e) {
			// no number yet: the value is written
		}
		setTextValue(notify, String.format(Locale.ROOT, "%." + Math.max(this.decimals, 0) + "f", value));
	}

	public final void setIntValue(boolean notify, int value) {
		setTextValue(notify, Integer.toString(value));
	}

	/**
	 * Reads the text as number; a comma counts as decimal point.
	 *
	 * @return Value, or 0, if the text is no number.
	 */
	public final double getDoubleValue() {
		try {
			return Double.parseDouble(getTextValue().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Reads the text as whole number.
	 *
	 * @return Value, or 0, if the text is no whole number.
	 */
	public final int getIntValue() {
		try {
			return Integer.parseInt(getTextValue().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static final void addTextListeners(TextChangeListener listener, CsEditText... views) {
		for (final CsEditText view : views) {
			if (view != null) {
				view.setOnCsTextChangeListener(listener);
			}
		}
	}

	/**
	 * Empties the fields and notifies their listeners.
	 */
	public static final void clearFields(CsEditText... views) {
		for (final CsEditText view : views) {
			if (view != null) {
				view.setValue("");
			}
		}
	}
}
