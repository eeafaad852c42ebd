// Stand-in for the chart library the app uses, written from the app's calls: the slice set of a pie chart.
package c.a.a.a.d;

public class o extends ChartData<p> {
	public o(p set) {
		super(set);
	}
}
