/*
 * Pins the boundaries of fromHardness. A negative value gives the inherited level, 8 is still low,
 * 8.5 and 14 are mid, and 14.1 is high. The nullable variant returns null for null.
 */
package app.device.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HardnessLevelTest {

	@Test
	public void boundsAreInclusiveAndNegativeIsInherited() {
		assertEquals(HardnessLevel.whcInherited, HardnessLevel.fromHardness(-1f));
		assertEquals(HardnessLevel.whcLow, HardnessLevel.fromHardness(8f));
		assertEquals(HardnessLevel.whcMid, HardnessLevel.fromHardness(8.5f));
		assertEquals(HardnessLevel.whcMid, HardnessLevel.fromHardness(14f));
		assertEquals(HardnessLevel.whcHigh, HardnessLevel.fromHardness(14.1f));
		assertNull(HardnessLevel.fromNullableHardness(null));
	}
}
