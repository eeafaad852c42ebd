/*
 * Two-argument callback that receives a source and its data through accept.
 */
package app.core.storage;

public interface PairConsumer<Source, Data>
{
	public abstract void accept(Source source, Data data);
}
