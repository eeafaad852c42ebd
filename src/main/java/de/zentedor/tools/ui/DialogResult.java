package de.zentedor.tools.ui;

import app.model.CodedEnum;
import app.core.EnumUtil;

import java.util.EnumSet;

/**
 * Lists Possible Dialog Results.
 */
public enum DialogResult implements CodedEnum {
	/**
	 * getValue returns the code given here, while getCode returns the ordinal. For example,
	 * drPositive has value -1 but code 0.
	 */
	drPositive(-1),
	drNegative(1),
	drNeutral(2),
	drCancel(0);

	public static final EnumSet<DialogResult> ALL = EnumUtil.setOf(DialogResult.class, values());
	public static final EnumSet<DialogResult> EMPTY = EnumUtil.emptySetOf(DialogResult.class);
	/**
	 * Button sets for ToolsDialogBase.showWithButtons(): the dialog is returned in the result for the positive
	 * button only; for the positive and negative buttons; for all three buttons.
	 */
	public static final EnumSet<DialogResult> POSITIVE = EnumSet.of(drPositive);
	public static final EnumSet<DialogResult> STANDARD = EnumSet.of(drPositive, drNegative);
	public static final EnumSet<DialogResult> EXTENDED = EnumSet.of(drPositive, drNegative, drNeutral);

	private final int code;

	DialogResult(int code) {
		this.code = code;
	}

	public final int getValue() {
		return code;
	}

	@Override
	public final int getCode() {
		return ordinal();
	}

}
