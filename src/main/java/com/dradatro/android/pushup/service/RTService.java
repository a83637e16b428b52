package com.dradatro.android.pushup.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.EventManager;

/**
 * A bound service that takes events fired through {@link EventManager}: subclasses name in
 * registerEvents the method that takes each event type, either on the main thread or, in the
 * background, one after another on the service's own thread.
 */
public abstract class RTService extends Service {

    private final BackgroundEventHandler backgroundEventHandler;

    public RTService(String threadName) {
        backgroundEventHandler = new BackgroundEventHandler(this, threadName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        backgroundEventHandler.start();
        registerEvents();
    }

    @Override
    public void onDestroy() {
        unregisterEvents();
        backgroundEventHandler.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<RTService>(this);
    }

    protected abstract void registerEvents();

    protected abstract void unregisterEvents();

    protected <T extends Event> void registerEvent(Class<T> eventType, String methodName, boolean background) {
        if (background) {
            backgroundEventHandler.subscribe(eventType, methodName, null);
            EventManager.getInstance().registerObserver(this, "onBackgroundEvent", eventType);
        } else {
            EventManager.getInstance().registerObserver(this, methodName, eventType);
        }
    }

    protected <T extends Event> void unregisterEvent(Class<T> eventType, String methodName, boolean background) {
        if (background) {
            backgroundEventHandler.unsubscribe(eventType, methodName);
        }
        EventManager.getInstance().unregisterObserver(this, eventType);
    }

    private void onBackgroundEvent(Event event) {
        backgroundEventHandler.addNewMessage(event);
    }
}
