/*
 * Keeps a process-wide list of thread/listener pairs, so that dropping a listener or a thread
 * interrupts the threads tied to it. Every method is static synchronized, so the list is only
 * touched under the class lock. register adds each pair once, and each unregister method removes
 * every matching pair and interrupts its thread.
 */
package app.core;

import app.data.model.ClassNames;
import app.data.model.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class ThreadListenerRegistry {
	
	private static final class Registration {
		private final Thread thread;
		private final Object listener;
		
		private Registration (Thread t, Object l) {
			super();
			
			this.thread = t;
			this.listener = l;
		}
		
		@Override
		public final String toString () {
			return "Thread: " + ClassNames.nameOf(thread) + " / Listener: " + ClassNames.nameOf(listener);
		}
	};
	
	private static final List<Registration> registrations = new ArrayList<Registration>();
	
	public static final synchronized void register (Thread t, Object l) {
		// A null thread or listener is ignored, and a pair equal to one already present is not
		// added a second time.
		if (l != null && t != null) {
			boolean found = false;
			for (int i = 0; !found && i < registrations.size(); i++) {
				if (registrations.get(i).thread.equals(t) && registrations.get(i).listener.equals(l)) {
					found = true;
				}
			}
			if (!found) {
				final Registration reg = new Registration(t, l);
				registrations.add(reg);
				if (DebugLog.enabled) {
					DebugLog.log(ThreadListenerRegistry.class, "Add Item: " + String.valueOf(reg) + "; Total Collector-Size: " + registrations.size());
				}
			}
		}
	}

	public static final synchronized void unregisterListener (Object l) {
		// The index advances only when nothing was removed, because remove(i) shifts the next
		// entry into slot i.
		for (int i = 0; i < registrations.size();) {
			final Registration reg = registrations.get(i);
			if (reg.listener.equals(l)) {
				registrations.remove(i);
				if (DebugLog.enabled) {
					DebugLog.log(ThreadListenerRegistry.class, "Remove Item: " + String.valueOf(reg) + "; Total Collector-Size: " + registrations.size());
				}
				// The thread is interrupted even when other listeners are still registered with
				// it.
				if (!reg.thread.isInterrupted()) {
					reg.thread.interrupt();
				}
				continue;
			}
			i++;
		}
	}
	public static final synchronized void unregisterThread (Thread t) {
		for (int i = 0; i < registrations.size();) {
			final Registration reg = registrations.get(i);
			if (reg.thread.equals(t)) {
				registrations.remove(i);
				if (DebugLog.enabled) {
					DebugLog.log(ThreadListenerRegistry.class, "Remove Item: " + String.valueOf(reg) + "; Total Collector-Size: " + registrations.size());
				}
				if (!reg.thread.isInterrupted()) {
					reg.thread.interrupt();
				}
				continue;
			}
			i++;
		}
	}
}
