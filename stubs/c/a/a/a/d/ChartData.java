// Stand-in for the chart library the app uses, written from the app's calls: the data sets a chart shows.
package c.a.a.a.d;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<S extends DataSet<?>> {
	protected final List<S> sets;

	@SafeVarargs
	protected ChartData(S... sets) {
		this.sets = Arrays.asList(sets);
	}

	public List<S> getDataSets() {
		return sets;
	}

	public boolean isEmpty() {
		for(S set : sets) {
			if(!set.getEntries().isEmpty()) return false;
		}
		return true;
	}

	/** {x minimum, x maximum, y minimum, y maximum} over all entries; call only when not empty. */
	public float[] bounds() {
		float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		for(S set : sets) {
			for(j e : set.getEntries()) {
				b[0] = Math.min(b[0], e.r());
				b[1] = Math.max(b[1], e.r());
				b[2] = Math.min(b[2], e.o());
				b[3] = Math.max(b[3], e.o());
			}
		}
		return b;
	}
}
