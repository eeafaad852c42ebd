package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.core.StringUtils;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.format.ParamValue;
import de.zentedor.tools.ui.support.IntentResult;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Transparent activity that shows one wheel per column of a {@link WheelResult} (or, for a date picker, one per
 * visible part of the date) and returns it, with the picked positions or date, as activity result (RESULT_OK);
 * cancel returns RESULT_CANCELED.
 */
public final class CsWheelViewActivity2 extends ActivityDelegate implements View.OnClickListener {
	private static final String WHEEL_KEY = (CsWheelViewActivity2.class.getSimpleName() + "_w");

	/**
	 * Opens the picker for result.
	 *
	 * @param activity    Activity receiving the result.
	 * @param requestCode Request code of the result.
	 * @param wheel       Columns, title and preset positions to show.
	 */
	public static final void startForResult(Activity activity, int requestCode, WheelResult wheel) {
		final ActivityHost request = CsReflectedActivity.SimpleActivity.OsLowTransparent.newLaunchRequest(activity, CsWheelViewActivity2.class);

		request.putFragment(WHEEL_KEY, wheel);
		DialogHost.showInActivity(activity, requestCode, request);
	}

	/**
	 * Opens the picker for the result of the request code the resource holds.
	 */
	public static final void startForResult(Activity activity, ResourceInt requestCode, WheelResult wheel) {
		startForResult(activity, requestCode.get(activity), wheel);
	}

	/**
	 * Reads the picked wheel from an activity result.
	 *
	 * @return The wheel with the picked positions, or null, if the result holds none (e.g. cancelled).
	 */
	public static final WheelResult getResult(IntentResult data) {
		return ((data == null) ? null : data.<WheelResult>findFragment(WHEEL_KEY));
	}

	public static final WheelResult getResult(Context context, Intent data) {
		return getResult(IntentResult.ofIntentWithContext(context, data));
	}

	private WheelResult wheel = null;
	private NumberPicker[] pickers = null;
	/**
	 * For a date picker: per wheel the calendar field, first value, last value and step.
	 */
	private int[][] dateFields = null;
	private Button positiveButton = null;

	@Override
	protected final void onCreate2(ResourceActivity extras) {
		super.onCreate2(extras);

		this.wheel = getActivityParams().findFragment(WHEEL_KEY);

		if (this.wheel == null) {
			// Nothing to pick from.
			setResultCodeAndFinish(Activity.RESULT_CANCELED);
		} else {
			setContentView(createContent(getContext()));
		}
	}

	/*
	 * Title, subtitle, a row of wheels and the cancel and OK buttons.
	 */
	private final View createContent(Context context) {
		final int padding = ViewUtils.dpToPx(context, 16);
		final LinearLayout root = new LinearLayout(context);

		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding / 2);
		root.setBackgroundColor(0xFFFFFFFF);

		final String title = this.wheel.getTitle().getDisplayText(context);

		if (this.wheel.isTitleShown() && StringUtils.isNotEmpty(title)) {
			final TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(20);
			root.addView(titleView);
		}

		if (StringUtils.isNotEmpty(this.wheel.getSubtitle())) {
			final TextView subtitleView = new TextView(context);
			subtitleView.setText(this.wheel.getSubtitle());
			root.addView(subtitleView);
		}

		final LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER_HORIZONTAL);

		if (this.wheel.getDate() != null) {
			addDateWheels(context, wheels);
		} else {
			this.pickers = new NumberPicker[this.wheel.getParamCount()];

			for (int i = 0; i < this.pickers.length; i++) {
				final ParamValue param = this.wheel.getParam(i);
				final LinearLayout column = new LinearLayout(context);
				final String label = param.getLabel().getDisplayText(context);

				column.setOrientation(LinearLayout.VERTICAL);
				column.setGravity(Gravity.CENTER_HORIZONTAL);

				if (StringUtils.isNotEmpty(label)) {
					final TextView labelView = new TextView(context);
					labelView.setText(label);
					column.addView(labelView);
				}

				this.pickers[i] = createWheel(context, param);
				column.addView(this.pickers[i]);
				wheels.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
		}

		root.addView(wheels);

		final LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);

		final Button negativeButton = new Button(context);
		negativeButton.setText(android.R.string.cancel);
		negativeButton.setOnClickListener(this);
		buttons.addView(negativeButton);

		this.positiveButton = new Button(context);
		this.positiveButton.setText(android.R.string.ok);
		this.positiveButton.setOnClickListener(this);
		buttons.addView(this.positiveButton);

		root.addView(buttons);

		return root;
	}

	/*
	 * Wheels for the visible parts of the date (day, month, year, then hour and minute), preset to the wheel's date.
	 * The calendar fields of the pickers are kept in dateFields.
	 */
	private final void addDateWheels(Context context, LinearLayout wheels) {
		final Calendar calendar = Calendar.getInstance();
		final String[] months = new DateFormatSymbols().getShortMonths();
		final int thisYear = calendar.get(Calendar.YEAR);

		calendar.setTime(this.wheel.getDate());

		final int[][] ranges = {
				{ Calendar.DAY_OF_MONTH, 1, 31, 1, (this.wheel.isDayVisible() ? 1 : 0) },
				{ Calendar.MONTH, 0, 11, 1, (this.wheel.isMonthVisible() ? 1 : 0) },
				{ Calendar.YEAR, Math.min(thisYear, calendar.get(Calendar.YEAR)) - 50, Math.max(thisYear, calendar.get(Calendar.YEAR)) + 50, 1, (this.wheel.isYearVisible() ? 1 : 0) },
				{ Calendar.HOUR_OF_DAY, 0, 23, 1, (this.wheel.isTimeVisible() ? 1 : 0) },
				{ Calendar.MINUTE, 0, 59, this.wheel.getPrecision(), (this.wheel.isTimeVisible() ? 1 : 0) } };

		final int count = (this.wheel.isDayVisible() ? 1 : 0) + (this.wheel.isMonthVisible() ? 1 : 0) + (this.wheel.isYearVisible() ? 1 : 0) + (this.wheel.isTimeVisible() ? 2 : 0);
		this.pickers = new NumberPicker[count];
		this.dateFields = new int[count][];

		int i = 0;

		for (final int[] range : ranges) {
			if (range[4] != 0) {
				final int field = range[0];
				final int first = range[1];
				final int step = range[3];
				final NumberPicker picker = new NumberPicker(context);

				picker.setMinValue(0);
				picker.setMaxValue((range[2] - first) / step);
				picker.setFormatter(new NumberPicker.Formatter() {
					@Override
					public String format(int value) {
						return ((field == Calendar.MONTH) ? months[first + value] : Integer.toString(first + (value * step)));
					}
				});
				picker.setValue(Math.max(0, (calendar.get(field) - first) / step));
				picker.setWrapSelectorWheel(this.wheel.isCircular());
				picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

				this.pickers[i] = picker;
				this.dateFields[i] = range;
				wheels.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				i++;
			}
		}
	}

	/*
	 * The wheel's date with the picked parts; a day beyond the month's end gives its last day.
	 */
	private final Date pickedDate() {
		final Calendar calendar = Calendar.getInstance();

		calendar.setTime(this.wheel.getDate());
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		for (int i = 0; i < this.pickers.length; i++) {
			final int[] range = this.dateFields[i];
			final int value = range[1] + (this.pickers[i].getValue() * range[3]);

			if (range[0] == Calendar.DAY_OF_MONTH) {
				day = value;
			} else {
				calendar.set(range[0], value);
			}
		}

		if (day > 0) {
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}

		return calendar.getTime();
	}

	/*
	 * One wheel over all positions of a column, preset to its selected position.
	 */
	private final NumberPicker createWheel(final Context context, final ParamValue param) {
		final NumberPicker picker = new NumberPicker(context);

		param.prepare(context);

		final int count = param.size();

		if (count > 0) {
			// Labels are formatted when shown, as a column may hold very many positions (e.g. dates).
			picker.setMinValue(0);
			picker.setMaxValue(count - 1);
			picker.setFormatter(new NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					return StringUtils.nullToEmpty(param.format(context, value));
				}
			});
			picker.setValue(param.getInitialIndex());
		}

		picker.setWrapSelectorWheel(this.wheel.isCircular() || param.isCyclic());
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		return picker;
	}

	@Override
	public final void onClick(View view) {
		if (view == this.positiveButton) {
			if (this.wheel.getDate() != null) {
				this.wheel.setDate(pickedDate());
			} else {
				for (int i = 0; i < this.pickers.length; i++) {
					this.wheel.getParam(i).setIndex(this.pickers[i].getValue());
				}
			}

			final IntentResult result = IntentResult.createEmpty();
			result.putFragment(WHEEL_KEY, this.wheel);

			setResultDataAndFinish(Activity.RESULT_OK, result);
		} else {
			setResultCodeAndFinish(Activity.RESULT_CANCELED);
		}
	}

	@Override
	protected final boolean isTransparent() {
		return true;
	}

	@Override
	protected final boolean isDismissable() {
		return ((this.wheel == null) || this.wheel.isCancelable());
	}

	@Override
	protected final boolean canCloseOnBack() {
		return ((this.wheel == null) || this.wheel.isCancelable());
	}
}
