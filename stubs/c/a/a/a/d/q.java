// Stand-in for the chart library the app uses, written from the app's calls: a pie slice, its value is the y value.
package c.a.a.a.d;

public class q extends j {
	public q(float value) {
		super(0f, value);
	}
}
