package app.core.wheel;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.format.ParamValue;
import app.model.ParcelLoadable;
import app.text.model.CompositeText;

import java.util.ArrayList;
import java.util.Date;

/**
 * What the wheel picker shows and returns: one wheel per {@link ParamValue} column with its selected position, or,
 * for a date picker, wheels for the visible parts of a date; a title and subtitle; and string values the caller
 * adds to find its context again in the result.
 */
public final class WheelResult implements ParcelLoadable {
	public static final Parcelable.Creator<WheelResult> CREATOR = new ParcelLoadable.LoadableCreator<WheelResult>() {
		@Override
		protected final WheelResult newInstance() {
			return new WheelResult();
		}

		@Override
		public final WheelResult[] newArray(int size) {
			return new WheelResult[size];
		}
	};

	private final ArrayList<ParamValue> params = new ArrayList<ParamValue>();
	private final ArrayList<String> values = new ArrayList<String>();
	private CompositeText title = new CompositeText();
	private String subtitle = null;
	private boolean showTitle = true;
	private boolean circular = false;
	private boolean cancelable = true;
	/**
	 * Date and time a date picker starts with and returns; null for a picker of columns.
	 */
	private Date date = null;
	private boolean dayVisible = true;
	private boolean monthVisible = true;
	private boolean yearVisible = true;
	private boolean timeVisible = false;
	private int minuteStep = 1;

	/**
	 * Adds a column.
	 *
	 * @return self
	 */
	public final WheelResult addParam(ParamValue param) {
		this.params.add(param);

		return this;
	}

	/**
	 * Adds an empty column.
	 *
	 * @return The new column.
	 */
	public final ParamValue addParam() {
		final ParamValue param = new ParamValue();

		this.params.add(param);

		return param;
	}

	/**
	 * Replaces all columns by the given one.
	 *
	 * @return self
	 */
	public final WheelResult setParam(ParamValue param) {
		this.params.clear();

		return addParam(param);
	}

	/**
	 * Returns a column.
	 *
	 * @return Column, or null, if no column exists by that index.
	 */
	public final ParamValue getParam(int column) {
		return (((column >= 0) && (column < this.params.size())) ? this.params.get(column) : null);
	}

	public final int getParamCount() {
		return this.params.size();
	}

	/**
	 * Returns the position selected in a column.
	 *
	 * @return Selected position, or -1, if the column does not exist or has none selected.
	 */
	public final int getSelectedIndex(int column) {
		final ParamValue param = getParam(column);

		return ((param == null) ? -1 : param.getIndex());
	}

	public final WheelResult setTitle(int textResId) {
		this.title.setResId(textResId);

		return this;
	}

	public final CompositeText getTitle() {
		return this.title;
	}

	public final WheelResult setSubtitle(String subtitle) {
		this.subtitle = subtitle;

		return this;
	}

	public final String getSubtitle() {
		return this.subtitle;
	}

	public final WheelResult setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;

		return this;
	}

	public final boolean isTitleShown() {
		return this.showTitle;
	}

	/**
	 * Makes every wheel wrap around from its last item to its first.
	 *
	 * @return self
	 */
	public final WheelResult setCircular(boolean circular) {
		this.circular = circular;

		return this;
	}

	public final boolean isCircular() {
		return this.circular;
	}

	/**
	 * Tells whether back or a touch outside closes the picker without a result.
	 *
	 * @return self
	 */
	public final WheelResult setCancelable(boolean cancelable) {
		this.cancelable = cancelable;

		return this;
	}

	public final boolean isCancelable() {
		return this.cancelable;
	}

	/**
	 * Appends a string value that travels with the picker and comes back in the result.
	 *
	 * @return self
	 */
	public final WheelResult add(String value) {
		this.values.add(value);

		return this;
	}

	/**
	 * Returns a string value added with add().
	 *
	 * @return Value, or null, if no value exists by that index.
	 */
	public final String getString(int index) {
		return (((index >= 0) && (index < this.values.size())) ? this.values.get(index) : null);
	}

	/**
	 * Returns the count of string values added with add().
	 */
	public final int size() {
		return this.values.size();
	}

	/**
	 * Makes this a date picker that starts with the given date; the picked date replaces it.
	 *
	 * @return self
	 */
	public final WheelResult setDate(Date date) {
		this.date = date;

		return this;
	}

	/**
	 * Returns the date of a date picker.
	 *
	 * @return Date, or null, if this is no date picker.
	 */
	public final Date getDate() {
		return this.date;
	}

	public final WheelResult setDayVisible(boolean visible) {
		this.dayVisible = visible;

		return this;
	}

	public final boolean isDayVisible() {
		return this.dayVisible;
	}

	public final WheelResult setMonthVisible(boolean visible) {
		this.monthVisible = visible;

		return this;
	}

	public final boolean isMonthVisible() {
		return this.monthVisible;
	}

	public final WheelResult setYearVisible(boolean visible) {
		this.yearVisible = visible;

		return this;
	}

	public final boolean isYearVisible() {
		return this.yearVisible;
	}

	/**
	 * Adds wheels for hour and minute to a date picker.
	 *
	 * @return self
	 */
	public final WheelResult setTimeVisible(boolean visible) {
		this.timeVisible = visible;

		return this;
	}

	public final boolean isTimeVisible() {
		return this.timeVisible;
	}

	/**
	 * Sets the step in minutes of the minute wheel.
	 *
	 * @return self
	 */
	public final WheelResult setPrecision(int minuteStep) {
		this.minuteStep = Math.max(minuteStep, 1);

		return this;
	}

	public final int getPrecision() {
		return this.minuteStep;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void readFromParcel(Parcel in) {
		this.params.clear();
		ParcelUtils.readParcelableCollection(in, this.params);
		this.values.clear();
		ParcelUtils.readStringListInto(in, this.values);
		this.title = CompositeText.readNonNull(in);
		this.subtitle = ParcelUtils.readNullableString(in);
		this.showTitle = ParcelUtils.readFlag(in);
		this.circular = ParcelUtils.readFlag(in);
		this.cancelable = ParcelUtils.readFlag(in);
		this.date = ParcelUtils.readDate(in);
		this.dayVisible = ParcelUtils.readFlag(in);
		this.monthVisible = ParcelUtils.readFlag(in);
		this.yearVisible = ParcelUtils.readFlag(in);
		this.timeVisible = ParcelUtils.readFlag(in);
		this.minuteStep = ParcelUtils.readInt(in);
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeParcelableCollectionItems(out, this.params);
		ParcelUtils.writeStringList(out, this.values);
		CompositeText.writeNonNull(out, this.title);
		ParcelUtils.writeString(out, this.subtitle);
		ParcelUtils.writeBoolean(out, this.showTitle);
		ParcelUtils.writeBoolean(out, this.circular);
		ParcelUtils.writeBoolean(out, this.cancelable);
		ParcelUtils.writeDate(out, this.date);
		ParcelUtils.writeBoolean(out, this.dayVisible);
		ParcelUtils.writeBoolean(out, this.monthVisible);
		ParcelUtils.writeBoolean(out, this.yearVisible);
		ParcelUtils.writeBoolean(out, this.timeVisible);
		ParcelUtils.writeInt(out, this.minuteStep);
	}
}
