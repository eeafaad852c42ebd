// Stand-in for the chart library the app uses, written from the app's calls: a bar entry, single or stacked.
package c.a.a.a.d;

public class c_2 extends j {
	private float[] values = null;

	public c_2(float x, float y) {
		super(x, y);
	}

	/** The stacked values, null for a single bar. */
	public float[] z() {
		return values;
	}

	/** Sets the stacked values; the y value becomes their sum. */
	public void B(float[] values) {
		this.values = values;
		float sum = 0f;
		if(values != null) {
			for(float v : values) sum += v;
		}
		super.q(sum);
	}

	/** Whether the bar is stacked. */
	public boolean A() {
		return values != null;
	}
}
