// Stand-in for the chart library the app uses, written from the app's calls: the bar sets of a bar chart.
package c.a.a.a.d;

public class a_2 extends ChartData<b_2> {
	/** Width of a bar in x units. */
	private float barWidth = 0.85f;

	public a_2(b_2... sets) {
		super(sets);
	}

	/** Sets the bar width in x units. */
	public void w(float barWidth) {
		this.barWidth = barWidth;
	}

	public float getBarWidth() {
		return barWidth;
	}

	/** The width of one group: one bar and one bar space per set, plus the group space. */
	public float u(float groupSpace, float barSpace) {
		return (barWidth + barSpace) * sets.size() + groupSpace;
	}

	/**
	 * Puts the n-th entries of all sets side by side in group n, the groups starting at fromX: each
	 * entry's x becomes the centre of its bar.
	 */
	public void group(float fromX, float groupSpace, float barSpace) {
		float groupWidth = u(groupSpace, barSpace);
		int groups = 0;
		for(b_2 set : sets) groups = Math.max(groups, set.getEntries().size());
		for(int g = 0; g < groups; g++) {
			float x = fromX + g * groupWidth + groupSpace / 2f;
			for(b_2 set : sets) {
				x += barSpace / 2f;
				if(g < set.getEntries().size()) set.getEntries().get(g).s(x + barWidth / 2f);
				x += barWidth + barSpace / 2f;
			}
		}
	}
}
