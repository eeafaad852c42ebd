// Stand-in for the chart library the app uses, written from the app's calls: turns values into label texts.
package c.a.a.a.e;

public abstract class e_2 {
	/** The text of an axis label or of a value written at its entry. */
	public abstract String d(float value);

	/** The text of one value of a stacked bar; the value's own text unless overridden. */
	public String c(float value, c.a.a.a.d.c_2 entry, int index) {
		return d(value);
	}
}
