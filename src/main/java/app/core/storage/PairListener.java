/*
 * Listener that is notified with a source and a data value through onPair.
 */
package app.core.storage;

public interface PairListener<SourceType, DataType>
{
	public abstract void onPair(SourceType source, DataType data);
}
