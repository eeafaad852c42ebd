/*
 * Adds a data slot to ThreadFragment that subclasses fill with setData. get and getData read the
 * slot under the same lock, and resetState clears it whenever initThread or release resets the
 * fragment.
 */
package app.ui.worker;

import app.core.Session;
import app.model.Supplier;

public abstract class DataFragment<ThreadType extends Session, UiListener, Data> extends ThreadFragment<ThreadType, UiListener> implements Supplier<Data>
{
	private Data			data = null;
	
	
	
	
	
	
	protected final synchronized void setData(Data data)
	{
		this.data = data;
	}
	
	
	
	
	@Override
	public final Data get()
	{
		return getData();
	}
	
	
	public final synchronized Data getData()
	{
		return data;
	}

	
	
	
	@Override
	protected synchronized void resetState() 
	{
		this.data = null;
	}
}
