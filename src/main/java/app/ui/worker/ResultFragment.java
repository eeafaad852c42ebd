/*
 * Connects a worker thread that delivers results to the fragment's listeners. onThreadSet
 * registers the fragment as the thread's consumer, and accept stores the supplied data and hands
 * the holder to each listener. After the thread finishes, start reaches listeners through
 * createListenerTask. ActivityResultFragment also keeps the result's description so that a toast
 * can be shown when no data arrived.
 */
package app.ui.worker;

import android.app.Activity;

import app.core.Session;
import app.core.storage.Consumer;
import app.model.Describable;
import app.model.ListenerRegistrar;
import app.model.Supplier;
import app.text.model.CompositeText;

import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public abstract class ResultFragment<ThreadType extends Session & ListenerRegistrar<Consumer<? super ResultType>>, ResultType extends Supplier<? extends Data>, Data, ThreadHolder extends ResultFragment<ThreadType,ResultType,Data,ThreadHolder>> 
	extends DataFragment<ThreadType, Consumer<? super ThreadHolder>, Data> implements Consumer<ResultType>
{
	protected abstract ThreadHolder getHolder();
	
	
	
	/**
	 * setThread runs initThread, which replaces and interrupts any previous thread, resets state
	 * and calls onThreadSet; the subclass holder is then returned for chaining.
	 */
	public final ThreadHolder attachThread(ThreadType thread)
	{
		super.setThread(thread);
		
		return getHolder();
	}
	
	
	@Override
	public void accept(ResultType resultType)
	{
		// Data is stored before the listeners run, so a listener calling getData already sees the
		// new value.
		setData(resultType.get());
		
		synchronized(this)
		{
			// getListeners returns null unless start was requested, so a result that arrives
			// earlier is only stored.
			List<Consumer<? super ThreadHolder>> listeners = getListeners();

			if (listeners!=null)
				for (Consumer<? super ThreadHolder> listener : listeners)
					listener.accept(getHolder());
		}
	}


	@Override
	protected Runnable createListenerTask(final Consumer<? super ThreadHolder> listener) 
	{
		// Used by start() after the thread has finished. It runs on a separate thread.
		return new Runnable() 
		{
			@Override
			public final void run() 
			{
				listener.accept(getHolder());
			}
		};
	}
	
	
	
	
	@Override
	protected void onThreadSet(ThreadType thread)
	{
		thread.register(this);
	}
	
	
	@Override
	protected void onThreadUnregistered(ThreadType thread) 
	{
		// Undoes the registration made in onThreadSet before the base class logs the removal.
		thread.register(null);
		
		super.onThreadUnregistered(thread);
	}
	
	
	
	
	
	
	public static abstract class ActivityResultFragment<ThreadType extends Session & ListenerRegistrar<Consumer<? super ResultType>>, ResultType extends Session & Supplier<? extends Data> & Describable, Data, ThreadHolder extends ActivityResultFragment<ThreadType,ResultType,Data,ThreadHolder>> 
	extends ResultFragment<ThreadType, ResultType, Data, ThreadHolder> implements Describable
	{
		private	CompositeText	resolution	= null;	
		

		public final Data getDataOrPrompt(Activity activity)
		{
			return getDataOrPromptWithCode(activity, 1);
		}


		/**
		 * When get yields null, the stored description, if there is one, is shown as a toast, and
		 * null is still returned.
		 */
		public final Data getDataOrPromptWithCode(Activity activity, int resolutionDuration)
		{
			Data data = get();

			if (data == null)
				showResolution(activity, resolutionDuration);

			return data;
		}
		
		
		
		
		@Override
		public void accept(ResultType resultType)
		{
			synchronized(this)
			{
				// The description is stored before super.accept, so listeners triggered there can
				// already read it through describe.
				this.resolution = resultType.describe();
			}
			
			super.accept(resultType);
		}
		
		
		
		
		public final void showResolution(Activity activity, int duration)
		{
			CompositeText resolution = describe();
			
			if (resolution!=null)
				ViewUtils.showToastText(activity, resolution.resolve(activity), duration);
		}
		
		
		@Override
		public final synchronized CompositeText describe()
		{
			return resolution;
		}

		
		@Override
		protected synchronized void resetState() 
		{
			super.resetState();

			this.resolution = null;
		}
	}
}
