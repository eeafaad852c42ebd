// Stand-in for the chart library the app uses, written from the app's calls: a set of bars.
package c.a.a.a.d;

import java.util.ArrayList;
import java.util.List;

public class b_2 extends DataSet<c_2> {
	public b_2(List<? extends c_2> entries, String label) {
		super(entries, label);
	}

	/** The formatter of the values written at the bars. */
	public void T(c.a.a.a.e.e_2 formatter) {
		this.formatter = formatter;
	}

	/** Text size of the values, in pixels. */
	public void M0(int size) {
		this.valueTextSize = size;
	}

	/** The bar colours; a stacked bar takes them in the order of its values. */
	public void J0(int... colors) {
		this.colors = new ArrayList<>();
		for(int color : colors) this.colors.add(color);
	}

	/** The text of one value of a stacked bar. */
	public String formatStackValue(float value, c_2 entry, int index) {
		return formatter != null ? formatter.c(value, entry, index) : plain(value);
	}
}
