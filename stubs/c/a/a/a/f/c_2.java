// Stand-in for the chart library the app uses, written from the app's calls: the selected entry of a chart.
package c.a.a.a.f;

public class c_2 {
	private final c.a.a.a.d.j entry;
	private final int stackIndex;

	public c_2(c.a.a.a.d.j entry, int stackIndex) {
		this.entry = entry;
		this.stackIndex = stackIndex;
	}

	/** Index of the selected value of a stacked bar, -1 if none. */
	public int g() {
		return stackIndex;
	}

	public c.a.a.a.d.j getEntry() {
		return entry;
	}
}
