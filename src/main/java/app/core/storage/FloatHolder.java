/*
 * Mutable box around one float, so holders of the same reference can read and replace the value.
 */
package app.core.storage;

public final class FloatHolder
{
	private float value;

	public FloatHolder(float value)
	{
		super();
		this.value = value;
	}

	public final float getValue()
	{
		return value;
	}

	public final void setValue(float value)
	{
		this.value = value;
	}
}
