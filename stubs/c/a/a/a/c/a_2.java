// Stand-in for the chart library the app uses, written from the app's calls: an axis, its range and its labels.
package c.a.a.a.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends b_2 {
	protected static final int LINE_COLOR = 0xffbbbbbb;
	protected static final int TEXT_COLOR = 0xff444444;
	private c.a.a.a.e.e_2 formatter = null;
	private int labelCount = 6;
	private float granularity = 0f;
	private Float fixedMinimum = null;
	private Float fixedMaximum = null;
	private boolean centerLabels = false;
	protected boolean drawGrid = true;
	protected boolean drawLine = true;
	protected boolean drawLabels = true;
	/** Label text size in pixels. */
	protected final float textSize;
	protected float minimum = 0f;
	protected float maximum = 1f;

	protected a_2(float textSize) {
		this.textSize = textSize;
	}

	/** The formatter of the labels. */
	public void U(c.a.a.a.e.e_2 formatter) {
		this.formatter = formatter;
	}

	/** How many labels the range is divided into. */
	public void R(int count) {
		this.labelCount = count;
	}

	/** The smallest step between two labels. */
	public void Q(float granularity) {
		this.granularity = granularity;
	}

	/** Sets the minimum; the data no longer moves it. */
	public void L(float minimum) {
		this.fixedMinimum = minimum;
	}

	/** Sets the maximum; the data no longer moves it. */
	public void K(float maximum) {
		this.fixedMaximum = maximum;
	}

	/** The minimum follows the data again. */
	public void J() {
		this.fixedMinimum = null;
	}

	/** The maximum follows the data again. */
	public void I() {
		this.fixedMaximum = null;
	}

	/** Whether the labels stand between the steps instead of on them. */
	public void M(boolean center) {
		this.centerLabels = center;
	}

	/** Whether grid lines are drawn at the labels. */
	public void N(boolean draw) {
		this.drawGrid = draw;
	}

	/** Whether the axis line is drawn. */
	public void O(boolean draw) {
		this.drawLine = draw;
	}

	/** Whether the labels are drawn. */
	public void P(boolean draw) {
		this.drawLabels = draw;
	}

	/** Label text size in pixels. */
	public float b() {
		return textSize;
	}

	/** Sets the range: the set minimum and maximum, else the data's. */
	public void calculate(float dataMinimum, float dataMaximum) {
		minimum = fixedMinimum != null ? fixedMinimum : dataMinimum;
		maximum = fixedMaximum != null ? fixedMaximum : dataMaximum;
		if(maximum <= minimum) {
			if(fixedMaximum != null) minimum = maximum - 1f;
			else maximum = minimum + 1f;
		}
	}

	public float getMinimum() {
		return minimum;
	}

	public float getMaximum() {
		return maximum;
	}

	/**
	 * The label values: the range split into labelCount steps, a step rounded up to 1, 2 or 5
	 * times a power of ten and at least the granularity.
	 */
	protected List<Float> labelValues() {
		List<Float> values = new ArrayList<>();
		float range = maximum - minimum;
		double step = range / Math.max(1, labelCount);
		double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
		double ratio = step / magnitude;
		step = (ratio <= 1 ? 1 : ratio <= 2 ? 2 : ratio <= 5 ? 5 : 10) * magnitude;
		if(step < granularity) step = granularity;
		double first = centerLabels ? minimum + step / 2 : Math.ceil(minimum / step) * step;
		double epsilon = step / 1000;
		for(double v = first; v <= maximum + epsilon && values.size() < 1000; v += step) {
			if(centerLabels && v >= maximum) break;
			values.add((float) v);
		}
		return values;
	}

	protected String label(float value) {
		return formatter != null ? formatter.d(value) : c.a.a.a.d.DataSet.plain(value);
	}

	/** The width of the widest label, the paint set to the label size. */
	protected float widestLabel(Paint paint) {
		paint.setTextSize(textSize);
		float widest = 0f;
		for(float v : labelValues()) widest = Math.max(widest, paint.measureText(label(v)));
		return widest;
	}

	/** Pixels the labels need beside the plot area, 0 when hidden. */
	public abstract float measure(Paint paint);

	/** Draws grid lines, axis line and labels; the axis minimum is at pixel atMinimum, its maximum at atMaximum. */
	public abstract void draw(Canvas canvas, Paint paint, RectF content, float atMinimum, float atMaximum);

	protected final float pixel(float value, float atMinimum, float atMaximum) {
		return atMinimum + (value - minimum) / (maximum - minimum) * (atMaximum - atMinimum);
	}
}
