// Stand-in for the chart library the app uses, written from the app's calls: one entry, an x and a y value.
package c.a.a.a.d;

public class j {
	private float x;
	private float y;

	public j(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Sets the y value. */
	public void q(float y) {
		this.y = y;
	}

	/** The y value. */
	public float o() {
		return y;
	}

	/** The x value. */
	public float r() {
		return x;
	}

	/** Sets the x value (grouping the bars moves it too). */
	public void s(float x) {
		this.x = x;
	}
}
