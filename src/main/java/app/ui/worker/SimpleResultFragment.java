/*
 * Provides concrete result fragments in which the worker task itself is the result. One type fills
 * both the thread and result slots, so accept receives the finished task and reads its data
 * through get. The factories wrap a SimpleAsyncTask, optionally built from a processor callback,
 * and attach it. getHolder returns the fragment itself, and that fragment is what listeners
 * receive.
 */
package app.ui.worker;

import app.core.Session;
import app.core.storage.Consumer;
import app.model.Describable;
import app.model.ListenerRegistrar;
import app.model.Supplier;
import app.net.operation.AsyncTask;
import d.a.d.m.task.function.Processor;

public final class SimpleResultFragment<ThreadType extends Session & ListenerRegistrar<Consumer<? super ThreadType>> & Supplier<? extends Data>, Data> 
	extends ResultFragment<ThreadType, ThreadType, Data, SimpleResultFragment<ThreadType, Data>>
{
	public static final <Data> SimpleResultFragment<AsyncTask.SimpleAsyncTask<Data>, Data> of(AsyncTask.SimpleAsyncTask<Data> thread)
	{
		// Resolves to ResultFragment.attachThread(ThreadType). The fragment is registered as the
		// task's consumer and returned itself.
		return (SimpleResultFragment<AsyncTask.SimpleAsyncTask<Data>, Data>)new SimpleResultFragment<AsyncTask.SimpleAsyncTask<Data>, Data>().attachThread(thread);
	}

	
	/**
	 * Wraps the processor in a new SimpleAsyncTask and attaches it; the task runs only when start
	 * is called on an added fragment.
	 */
	public static final <Data> SimpleResultFragment<AsyncTask.SimpleAsyncTask<Data>, Data> ofCallback(Processor.CloseableProcessor<? super AsyncTask.SimpleAsyncTask<Data>, ? super Object, ? extends Data> callback)
	{
		return of(new AsyncTask.SimpleAsyncTask<Data>(callback));
	}

	
	
	
	
	@Override
	protected final SimpleResultFragment<ThreadType, Data> getHolder() 
	{
		return this;
	}

	
	
	
	/**
	 * Follows the same pattern on the activity variant, so the task must also be Describable, and
	 * its description is kept for toasts.
	 */
	public static final class SimpleActivityResultFragment<ThreadType extends Session & ListenerRegistrar<Consumer<? super ThreadType>> & Supplier<? extends Data> & Describable, Data>
		extends ActivityResultFragment<ThreadType, ThreadType, Data, SimpleActivityResultFragment<ThreadType, Data>>
	{
		public static final <ThreadType extends Session & ListenerRegistrar<Consumer<? super ThreadType>> & Supplier<? extends Data> & Describable, Data> SimpleActivityResultFragment<ThreadType, Data> of(Class<Data> cls, ThreadType thread)
		{
			return (SimpleActivityResultFragment<ThreadType, Data>)new SimpleActivityResultFragment<ThreadType, Data>().attachThread(thread);
		}


		public static final <Data> SimpleActivityResultFragment<AsyncTask.SimpleAsyncTask<Data>, Data> ofCallback(Processor.CloseableProcessor<? super AsyncTask.SimpleAsyncTask<Data>, ? super Object, ? extends Data> callback)
		{
			return of(null, new AsyncTask.SimpleAsyncTask<Data>(callback));
		}
		

		@Override
		protected final SimpleActivityResultFragment<ThreadType, Data> getHolder()
		{
			return this;
		}
	}
}
