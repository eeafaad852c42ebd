// Stand-in for the chart library the app uses, written from the app's calls: a set of points joined by a line.
package c.a.a.a.d;

import java.util.ArrayList;
import java.util.List;

public class l extends DataSet<j> {
	private boolean filled = false;
	private boolean circles = true;

	public l(List<j> entries, String label) {
		super(entries, label);
	}

	/** Whether the area under the line is filled. */
	public void T0(boolean filled) {
		this.filled = filled;
	}

	/** Whether each point gets a circle. */
	public void U0(boolean circles) {
		this.circles = circles;
	}

	/** The line colour. */
	public void H0(int color) {
		colors = new ArrayList<>();
		colors.add(color);
	}

	public boolean isFilled() {
		return filled;
	}

	public boolean isDrawCircles() {
		return circles;
	}
}
