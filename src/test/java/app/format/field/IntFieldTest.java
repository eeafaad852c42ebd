/*
 * Checks that an IntField with a grouped formatter labels 12345 exactly as the default locale's
 * integer NumberFormat does, so the expected text follows the machine's locale.
 */
package app.format.field;

import static org.junit.Assert.assertEquals;

import app.format3.IntFormatter;

import java.text.NumberFormat;

import org.junit.Test;

public class IntFieldTest {

	@Test
	public void labelIsWrittenByTheFieldsFormatter() {
		final IntField field = IntField.createWithArray(new IntFormatter.GroupedIntFormatter(), 12345);
		assertEquals(NumberFormat.getIntegerInstance().format(12345), field.getLabel(null, 0));
	}
}
