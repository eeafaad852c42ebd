/*
 * Declares a float-to-text formatter and an adapter that lets an e_2 subclass delegate its
 * d(float) calls to one.
 */
package app.format;

import c.a.a.a.e.e_2;

public interface FloatFormatter
{
	
	String format(float value);
	
	
	
	
	final class FloatFormatterAdapter extends e_2
	{
		
		private final FloatFormatter formatter;
		
		
		
		
		public FloatFormatterAdapter(FloatFormatter formatter)
		{
			this.formatter = formatter;
		}
		
		
		
		
		@Override
		public final String d(float value)
		{
			return formatter.format(value);
		}
		
	}
	
	
}
