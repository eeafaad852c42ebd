package app.ui.worker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.core.Session;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.model.ThreadAttacher;
import app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns a Session thread, starts it once the fragment is added, and passes its
 * outcome to UI listeners. Starting, stopping and replacing the thread are tied to the fragment
 * lifecycle.
 */
public abstract class ThreadFragment<ThreadType extends Session, UiListener> extends BaseFragment
		implements ThreadAttacher
{
	/**
	 * Moves from tsInitialised to tsRunning in start(), then to tsFinished in unregisterThread.
	 * initThread sets it back to tsInitialised.
	 */
	protected static enum ThreadState
	{
		tsInitialised, tsRunning, tsFinished
	}

	private ThreadType		thread		= null;

	private ThreadState		state		= ThreadState.tsInitialised;

	private List<UiListener>	listeners	= null;

	/**
	 * started records that start() was requested. attached records whether the fragment was added
	 * at that call. startWhenAttached retries only when started is true and attached is false.
	 */
	private boolean	started	= false;
	private boolean	attached	= false;
	
	private Object tag		= null;

	
	
	

	/**
	 * Stop the thread (if it is running) and remove the consumer from the thread.
	 */
	@Override
	public final void release()
	{
		// Listeners are dropped and started is cleared first, so getListeners returns null and a
		// result arriving during shutdown notifies nobody.
		clearState();

		synchronized (this)
		{
			resetState();
		}

		interruptThread();
		
		tag = null;
	}

	
	
	
	/**
	 * A listener already in the list is not added again, as judged by equals.
	 */
	public synchronized void addListener(UiListener o)
	{
		if (null==listeners)
			listeners = new ArrayList<>();

		if (!listeners.contains(o))
			listeners.add(o);
	}

	
	
	
	
	@Override
	public final synchronized void onThreadInterrupted(Thread thread)
	{
		// Only the current thread is handled, so a callback from a replaced thread is ignored.
		if (thread==this.thread)
		{
			if (DebugLog.enabled)
				DebugLog.log(this, "onThreadInterrupted");
			
			// aborted=true skips thread.detach(this).
			unregisterThread(true);
		}
	}
	
	
	public final void addListenerAndStart(UiListener o)
	{
		addListener(o);	
		start();
	}

	
	protected final synchronized boolean isStarted()
	{
		return started;
	}

	
	public final <E> E getTagAs(Class<E> cls)
	{
		return ClassNames.cast(this.tag, cls);
	}
	
	
	/**
	 * Called from the lifecycle hooks to repeat a start() that ran before the fragment was added.
	 */
	private final synchronized void startWhenAttached()
	{
		if (started && !attached)
			start();
	}
	
	

	protected final synchronized List<UiListener> getListeners()
	{
		// Returns null unless started, so listeners are not called after clearState.
		return (isStarted()) ? listeners : null;
	}
	



	public ThreadFragment<ThreadType, UiListener> setThread(ThreadType thread)
	{
		initThread(thread);
		return this;
	}
	
	
	
	
	/**
	 * Replaces the current thread. The old one is detached, reported to onThreadUnregistered and
	 * interrupted. State returns to tsInitialised, so the next start() starts the new thread.
	 */
	protected synchronized void initThread(ThreadType thread)
	{
		if (DebugLog.enabled)
			DebugLog.log(this, "initThread");
		
		if (this.thread != null)
		{
			ThreadType oldThread = this.thread;
			// The field is switched before the old thread is detached, so a late callback from the
			// old thread no longer matches this.thread.
			this.thread = thread;
			
			oldThread.detach(this);			
			onThreadUnregistered(oldThread);		
			
			oldThread.interrupt();
		}
		else
			this.thread = thread;
		
		this.state = ThreadState.tsInitialised;
		
		resetState();
		
		onThreadSet(this.thread);
	}
	
	

	
	
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		startWhenAttached();;
	}
	
	@Override
	public final void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		startWhenAttached();
	}
	
	@Override
	public final void onAttach(Context context) 
	{		
		super.onAttach(context);
		
		startWhenAttached();
	}


	@Override
	public final void onDetach()
	{
		// Clears started as well, so a later attach does not start anything on its own.
		clearState();
		
		super.onDetach();
	}


	
	
	
	

	protected void onThreadUnregistered(ThreadType thread) 
	{
		if (DebugLog.enabled)
			DebugLog.log(this, "onUnregisterThread: " + thread);
	}
	
	
	
	
	/**
	 * Marks the thread finished and drops it. With aborted set, detach is skipped.
	 */
	private final synchronized void unregisterThread(boolean aborted)
	{
		boolean log = DebugLog.enabled;
		
		if (log)
			DebugLog.log(this,  "unregisterThread");
		
		if (this.thread != null)
		{
			ThreadType thread = this.thread;
			
			// tsFinished makes a later start() notify listeners through createListenerTask instead
			// of starting the thread again.
			this.state = ThreadState.tsFinished;
			this.thread = null;
			
			if (!aborted)
				thread.detach(this);	
			
			onThreadUnregistered(thread);
		}

		if (log)
			DebugLog.log(this,  "unregisterThread ends");
	}
	
	
	
	
	public final ThreadFragment<ThreadType,UiListener> setTag(Object tag)
	{
		synchronized(this)
		{
			this.tag = tag;
		}
		
		return this;
	}

	
	/**
	 * Starts the thread once the fragment is added.
	 * If the thread has already finished, the listeners are notified instead.
	 */
	public final synchronized void start()
	{
		boolean log = DebugLog.enabled;
	
		if (log)
			DebugLog.log(this, "start");

		// Set even when the fragment is not added, so startWhenAttached can retry from onAttach or
		// onActivityCreated.
		this.started = true;
		
		this.attached = isAdded();
				
		if (this.attached)
		{
			if (this.state == ThreadState.tsInitialised)
			{
				// The state becomes tsRunning even when no thread is set.
				this.state = ThreadState.tsRunning;
	
				
				if (thread != null)
				{
					if (log)
						DebugLog.log(this, "start thread");
					
					thread.attach(this);					
					thread.start();
				}
			}
			else if (this.state == ThreadState.tsFinished)
			{
				if (log)
					DebugLog.log(this, "thread already started. notify listeners");
				
				if ((this.listeners != null) && (!this.listeners.isEmpty()))
					for (UiListener item : this.listeners)
					{
						// Each listener is notified on its own new Thread. A null task is skipped.
						Runnable task = createListenerTask(item);
						
						if (task!=null)
							new Thread(task).start();
					}
			}
			else if (log)
				DebugLog.log(this, "thread is running");
		}
		else if (log)
			DebugLog.warn(this, "Fragment is not added yet.");
	}


	protected synchronized void clearState()
	{
		this.started = false;
		this.attached = false;

		if (this.listeners != null)
		{
			this.listeners.clear();
			this.listeners = null;
		}
	}

	protected abstract void resetState();

	protected abstract void onThreadSet(ThreadType thread);

	protected abstract Runnable createListenerTask(UiListener listener);

	/**
	 * Unregisters the thread and interrupts it.
	 */
	protected final synchronized void interruptThread()
	{
		// Captured before unregisterThread clears the field. Detaching happens before interrupt.
		Thread thread = this.thread;
		
		if (thread!=null)
		{
			if (DebugLog.enabled)
				DebugLog.log(this, "interrupt");

			unregisterThread(false);
			
			thread.interrupt();
		}		
	}
}
