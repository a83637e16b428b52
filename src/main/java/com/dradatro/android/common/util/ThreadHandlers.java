/*
 * Process-wide singleton that hands out Handlers. One is bound to the main looper, and each other
 * one belongs to a name and is backed by its own HandlerThread. That thread is created and started
 * on the first request for the name and then kept in the map. The same lock guards singleton
 * creation, map creation and every map lookup or insert, so a name never gets two threads.
 */
package com.dradatro.android.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;

import java.util.HashMap;

public class ThreadHandlers {

    private static volatile ThreadHandlers instance;
    private static volatile Object lock = new Object();
    private volatile HashMap<String, Pair<HandlerThread, Handler>> threadHandlers;
    private Handler mainHandler;

    private ThreadHandlers() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ThreadHandlers getInstance() {
        if (instance == null) {
            synchronized (lock){
                if (instance == null){
                    instance = new ThreadHandlers();
                }
            }
        }
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getContentObserverHandler(){
        // Shorthand for the handler of one fixed thread name.
        return getHandler("pipelineContentObserver");
    }

    public Handler getHandler(String name){
        if (threadHandlers == null){
            synchronized (lock){
                if (threadHandlers == null){
                    threadHandlers = new HashMap<String, Pair<HandlerThread, Handler>>();
                }
            }
        }

        synchronized (lock){
            if (!threadHandlers.containsKey(name)){
                HandlerThread handlerThread = new HandlerThread(name);
                handlerThread.start();
                // getLooper blocks until the new thread has prepared its looper, so the Handler is
                // bound to a running loop.
                Looper looper = handlerThread.getLooper();
                Handler handler = new Handler(looper);
                threadHandlers.put(name,new Pair<HandlerThread, Handler>(handlerThread,handler));
            }

            return threadHandlers.get(name).second;
        }
    }

}
