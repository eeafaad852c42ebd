/*
 * One-method contract that turns a Source value into a Data value through convert.
 */
package app.core.storage;

public interface Converter<Source, Data>
{
	public abstract Data convert(Source data);
}
