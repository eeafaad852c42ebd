// Stand-in for the chart library the app uses, written from the app's calls: what the bar, line and pie sets share.
package c.a.a.a.d;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<E extends j> {
	private final List<? extends E> entries;
	private final String label;
	protected List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.DKGRAY));
	protected c.a.a.a.e.e_2 formatter = null;
	/** Text size of the values in pixels, 0 for the chart's label size. */
	protected float valueTextSize = 0f;
	private boolean drawValues = true;

	/** A null list is kept as an empty one. */
	protected DataSet(List<? extends E> entries, String label) {
		this.entries = entries != null ? entries : Collections.<E>emptyList();
		this.label = label;
	}

	/** Whether the values are written at their entries. */
	public void L0(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public List<? extends E> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	/** The colours repeat when there are fewer than entries (or stack segments). */
	public int getColor(int index) {
		return colors == null || colors.isEmpty() ? Color.DKGRAY : colors.get(index % colors.size());
	}

	public boolean isDrawValues() {
		return drawValues;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	/** The text of a value: the set's formatter, else the number with at most one decimal. */
	public String formatValue(float value) {
		return formatter != null ? formatter.d(value) : plain(value);
	}

	/** Whole numbers without decimals, others with one. */
	public static String plain(float value) {
		return value == Math.rint(value) ? Integer.toString((int) value) : String.format("%.1f", value);
	}
}
