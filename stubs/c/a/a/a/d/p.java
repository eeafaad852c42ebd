// Stand-in for the chart library the app uses, written from the app's calls: the slices of a pie.
package c.a.a.a.d;

import java.util.List;

public class p extends DataSet<q> {
	private float sliceSpace = 0f;
	private float selectionShift = 0f;
	private boolean highlightEnabled = true;

	public p(List<q> entries, String label) {
		super(entries, label);
	}

	/** Gap between the slices, in pixels. */
	public void V0(float space) {
		this.sliceSpace = space;
	}

	/** The slice colours, in slice order; the list itself, so changes to it apply. */
	public List<Integer> F0() {
		return colors;
	}

	public void I0(List<Integer> colors) {
		this.colors = colors;
	}

	/** Whether a tap selects a slice. */
	public void K0(boolean enabled) {
		this.highlightEnabled = enabled;
	}

	/** How far a selected slice moves out, in pixels. */
	public void U0(float shift) {
		this.selectionShift = shift;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}
}
