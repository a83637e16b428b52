/*
 * Keeps a list of observers, each a target, a reflected method and an event type, and calls every
 * matching method when an event is fired. registerObserver finds the method once and replaces any
 * earlier entry for the same target and type. fire runs deliver on the main thread, and deliver
 * copies the matching entries under the list's lock and invokes them outside it. An observer stays
 * referenced by the list until unregisterObserver removes it.
 */
package com.dradatro.android.common.util.events;

import android.os.Handler;
import android.os.Looper;

import com.dradatro.android.common.util.logging.AppLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide event hub. An observer names the method that takes the event; the method may be
 * declared in the observer's class or a superclass, with any visibility. Events are delivered on
 * the main thread: at once when fired there, otherwise posted to it.
 */
public class EventManager {

    private static EventManager instance;

    private final List<Observer> observers = new ArrayList<Observer>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Throws IllegalArgumentException when the target has no method of that name taking the
     * event type.
     */
    public void registerObserver(Object target, String methodName, Class<? extends Event> eventType) {
        Method method = findMethod(target.getClass(), methodName, eventType);
        if (method == null) {
            throw new IllegalArgumentException(target.getClass().getName() + " has no method " + methodName + "(" + eventType.getSimpleName() + ")");
        }
        // The found method may be private or protected; without this, invoke would throw and the
        // event would only be logged.
        method.setAccessible(true);
        synchronized (observers) {
            // Removing first keeps one entry per target and type, so registering twice does not
            // deliver twice; the lock is reentrant, so this nested lock does not block.
            unregisterObserver(target, eventType);
            observers.add(new Observer(target, method, eventType));
        }
    }

    public void unregisterObserver(Object target, Class<? extends Event> eventType) {
        synchronized (observers) {
            // Walks backwards so that a removal does not skip the next entry; targets match by
            // identity, not by equals.
            for (int i = observers.size() - 1; i >= 0; i--) {
                Observer observer = observers.get(i);
                if (observer.target == target && observer.eventType == eventType) {
                    observers.remove(i);
                }
            }
        }
    }

    public void fire(final Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Event event) {
        // The copy lets an observer register or unregister while it is being called without
        // changing the list in use; such changes apply from the next event.
        List<Observer> receivers = new ArrayList<Observer>();
        synchronized (observers) {
            for (Observer observer : observers) {
                // An observer of a base type also gets subclasses: one registered for Event
                // receives every UserChangedEvent.
                if (observer.eventType.isInstance(event)) {
                    receivers.add(observer);
                }
            }
        }
        for (Observer observer : receivers) {
            try {
                observer.method.invoke(observer.target, event);
            } catch (Exception e) {
                // A throwing observer is logged, and the remaining receivers still get the event.
                AppLog.errorWithThrowable("EventManager", "delivering " + event.getClass().getSimpleName() + " to " + observer.method.getName(), e);
            }
        }
    }

    private static Method findMethod(Class<?> type, String methodName, Class<?> eventType) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                // The parameter only has to accept the event type, so a method taking Event
                // matches a registration for UserChangedEvent; a subclass's declaration is found
                // before its superclass's.
                if (method.getName().equals(methodName) && parameters.length == 1 && parameters[0].isAssignableFrom(eventType)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static class Observer {
        final Object target;
        final Method method;
        final Class<? extends Event> eventType;

        Observer(Object target, Method method, Class<? extends Event> eventType) {
            this.target = target;
            this.method = method;
            this.eventType = eventType;
        }
    }
}
