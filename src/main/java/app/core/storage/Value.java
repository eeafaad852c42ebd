/*
 * Holds a Number that is read back as an int, or as a boolean that is true when the value's byte
 * form is nonzero, so 256 reads false.
 */
package app.core.storage;

public class Value
{
	private Number value;

	public Value()
	{
		super();

		this.value = 0;
	}

	public Value(Number aValue)
	{
		setValue(aValue);
	}

	public Value(boolean aValue)
	{
		setBoolean(aValue);
	}

	public final boolean asBoolean()
	{
		return value.byteValue() != 0;
	}

	public final int asInt()
	{
		return value.intValue();
	}

	// --- field access ---

	public final void setValue(Number value)
	{
		this.value = value;
	}

	public final void setBoolean(boolean aValue)
	{
		setValue(aValue ? 1 : 0);
	}
}
