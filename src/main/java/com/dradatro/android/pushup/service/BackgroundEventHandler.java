/*
 * Runs a worker thread that takes queued events and calls methods on a target object, found by
 * reflection for each event class. Callers register with subscribe, spawn the thread with start,
 * then feed it through addNewMessage. run waits on this object's monitor while the queue is empty
 * and wakes on the notify from addNewMessage or stop. Each Subscription holds a reflected method
 * and an optional filter deciding whether an event reaches it.
 */
package com.dradatro.android.pushup.service;

import android.util.Log;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.filter.EventFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BackgroundEventHandler implements Runnable {
	/**
	 * Keyed by the exact runtime class of an event, so an event of a subclass does not reach a
	 * parent class's list.
	 */
	private Map<Class<? extends Event>, List<Subscription<? extends Event>>> subscriptions;
	private BlockingQueue<Event> queue;

	private boolean running = false;
	private Object target;
	private String threadName;

	public BackgroundEventHandler(Object target, String threadName) {
		this.target = target;
		this.subscriptions = new HashMap<Class<? extends Event>, List<Subscription<? extends Event>>>();
		this.queue = new LinkedBlockingQueue<Event>();
		this.threadName = threadName;
	}

	/**
	 * Only methods declared on the target's own class with exactly one eventType parameter are
	 * found, and a missing one surfaces as a RuntimeException. Subscribing the same name twice
	 * adds two entries, so the method then runs twice per event.
	 */
	public <T extends Event> void subscribe(Class<T> eventType, String methodName, EventFilter<T> eventFilter) {
		try {
			if (!subscriptions.containsKey(eventType)) {
				subscriptions.put(eventType, new ArrayList<BackgroundEventHandler.Subscription<? extends Event>>());
			}
			subscriptions.get(eventType).add(
					new Subscription<T>(target.getClass().getDeclaredMethod(methodName, eventType), eventFilter,
							methodName));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public <T extends Event> void unsubscribe(Class<T> eventType, String methodName) {
		if (subscriptions.containsKey(eventType)) {
			try {
				Iterator<Subscription<? extends Event>> iterator = subscriptions.get(eventType).iterator();
				while (iterator.hasNext()) {
					// Subscription.equals compares against the method name
					if (iterator.next().equals(methodName)) {
						iterator.remove();
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handleNewMessage(Event event) {
		try {
			// An event class with no list makes get return null. That exception, like any thrown
			// by a handler, is logged below and the loop carries on.
			for (Subscription subscription : subscriptions.get(event.getClass())) {
				subscription.dispatch(event, target);
			}
		} catch (Exception e) {
			Log.e("fitnessApps", "Error while handling new message in background event handler", e);
		}
	}

	public void start() {
		running = true;
		new Thread(this, threadName).start();
	}

	public void stop() {
		synchronized (this) {
			running = false;
			notify();
		}
	}

	public void run() {
		while (running) {
			synchronized (this) {
				// Checked under the same lock addNewMessage uses, so a notify cannot slip in
				// between this check and wait.
				if (queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						// nop
					}
				}
			}

			// Rechecked after waking, because stop also notifies but leaves the queue unchanged.
			if (running && !queue.isEmpty()) {
				try {
					handleNewMessage(queue.poll());
				} catch (Exception e) {
					running = false;
				}
			}
		}
	}

	public void addNewMessage(Event event) {
		synchronized (this) {
			queue.add(event);
			notify();
		}
	}

	public static class Subscription<T extends Event> {
		private Method method;
		private EventFilter<T> filter;
		private String methodName;

		public Subscription(Method m, EventFilter<T> f, String methodName) {
			this.method = m;
			this.filter = f;
			this.methodName = methodName;
		}

		public void dispatch(T message, Object handler) throws Exception {
			// A null filter lets every event through.
			if (filter == null || filter.isRelevantEvent(message)) {
				method.invoke(handler, message);
			}
		}

		@Override
		public boolean equals(Object object) {
			String other = (String) object;
			return methodName.equals(other);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

	}
}
