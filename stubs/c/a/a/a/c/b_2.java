// Stand-in for the chart library the app uses, written from the app's calls: a part of a chart that can be hidden.
package c.a.a.a.c;

public abstract class b_2 {
	protected boolean enabled = true;

	/** Shows (true) or hides the part. */
	public void g(boolean enabled) {
		this.enabled = enabled;
	}
}
