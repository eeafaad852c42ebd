// Stand-in for the chart library the app uses, written from the app's calls: the line set of a line chart.
package c.a.a.a.d;

public class k extends ChartData<l> {
	public k(l set) {
		super(set);
	}
}
