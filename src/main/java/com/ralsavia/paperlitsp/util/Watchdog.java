/*
 * Runs a one-shot timer on its own daemon thread and notifies the registered listeners if the
 * timeout elapses before cancel is called. start spawns the thread, run waits on this object's
 * monitor until the deadline or cancellation, and cancel wakes it through notifyAll.
 */
package com.ralsavia.paperlitsp.util;

import java.util.Enumeration;
import java.util.Vector;

public class Watchdog implements Runnable {

	public interface WatchdogListener {
		public void onExpired(Watchdog watchdog);
	}
	
	private Vector listeners;
	private final long timeoutMillis;
	private boolean cancelled;
	
	public Watchdog(long timeoutMillis) {
		listeners = new Vector(1);
		cancelled = false;
		if (timeoutMillis < 1) {
			throw new IllegalArgumentException("timeout must not be less than 1.");
		} else {
			this.timeoutMillis = timeoutMillis;
		}
	}
	
	public void addListener(WatchdogListener listener) {
		listeners.addElement(listener);
	}
	
	public void removeListener(WatchdogListener listener) {
		listeners.removeElement(listener);
	}
	
	protected final void notifyExpired() {
		Enumeration ls = listeners.elements();
		WatchdogListener l;
		while(ls.hasMoreElements()) {
			l = (WatchdogListener) ls.nextElement();
			l.onExpired(this);
		}
	}
	
	public synchronized void start() {
		// Resets the flag so that a cancelled watchdog can be started again; each call starts
		// another thread.
		cancelled = false;
		Thread thd = new Thread(this, "WATCHDOG");
		thd.setDaemon(true);
		thd.start();
	}
	
	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}
	
	public synchronized void run() {
		long waitTime = 0;
		long now = System.currentTimeMillis();
		long expiredTime = now + timeoutMillis;

		// Loops because wait can return early on a notify, an interrupt or spuriously. now is
		// re-read on each pass, so the remaining wait shrinks. wait releases the monitor, which is
		// what lets cancel enter.
		while (!cancelled && expiredTime > now) {
			waitTime = expiredTime - now;
			
			try {
				wait(waitTime);
			} catch (InterruptedException e) {}
			
			now = System.currentTimeMillis();
		}
		
		// Listeners are called on the watchdog thread, and only when cancel was not seen before
		// the deadline.
		if (!cancelled) {
			notifyExpired();
		}
	}
}
