/*
 * Builds ResultListArgs from a parcel written in the order its CREATOR reads it, and checks the
 * total row.
 */
package app.ui.subpage;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import app.chart.model.RangeStatistics;
import app.data.model.ParcelUtils;
import app.ui.value.TextValue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultListSubpageTest {

	@Test
	public void totalRowIsTheSumOfTheFourCountsAboveIt() {
		final Parcel args = Parcel.obtain();
		ParcelUtils.writeBoolean(args, false);
		ParcelUtils.writeParcelableWithClass(args, TextValue.ofText("Program"));
		// The counts 2, 3, 4 and 10 make the four rows above the total. Row 4 must show their sum:
		// 2 + 3 + 4 + 10 = 19. The trailing zeros complete the ints the CREATOR reads.
		for (final int value : new int[] { 2, 3, 4, 10, 0, 0, 0 }) {
			ParcelUtils.writeInt(args, value);
		}
		args.setDataPosition(0);
		final List<RangeStatistics.RangeBounds> rows = ResultListSubpage.ResultListArgs.CREATOR.createFromParcel(args).detailItems();
		assertEquals("19", rows.get(4).getUpperText(RuntimeEnvironment.getApplication()));
	}
}
