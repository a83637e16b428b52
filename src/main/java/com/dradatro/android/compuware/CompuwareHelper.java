/*
 * Passes app calls on to the UEM monitoring library and keeps a stack of nested user actions.
 * beforeInvocation pushes a new action that is the child of the current top, and afterInvocation
 * pops and closes it, so calls must pair up in LIFO order. requestInterception tags outgoing
 * OkHttp requests with the top action's header, and reportValue attaches values to that same
 * action.
 */
package com.dradatro.android.compuware;

import android.content.Context;

import com.compuware.apm.uem.mobile.android.CompuwareUEM;
import com.compuware.apm.uem.mobile.android.UemAction;
import com.dradatro.android.interfaces.CompuwareHelperInterface;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;

import java.security.KeyStore;
import java.util.Stack;

public class CompuwareHelper implements CompuwareHelperInterface
{

    /**
     * The top element is the innermost open action.
     */
    private final Stack<UemAction> actionStack = new Stack<>();

    @Override
    public Request requestInterception(Request request, String url)
    {
        // With no open action the request is returned unchanged.
        if (!actionStack.isEmpty())
        {
            UemAction action = actionStack.peek();
            String requestTag = action.getRequestTag();

            Headers headers = request.headers().newBuilder()
                    .add(action.getRequestTagHeader(), requestTag)
                    .build();

            // The rebuilt request takes the given url instead of the original one, and keeps the
            // method, the body and the old headers plus the tag.
            request = new Request.Builder()
                    .headers(headers)
                    .method(request.method(), request.body())
                    .url(url)
                    .build();
        }
        return request;
    }

    @Override
    public void startup(Context context, String applicationKey, String reportURL, boolean includeCrashReporting, KeyStore keyStore)
    {
        CompuwareUEM.startup(context, applicationKey, reportURL, includeCrashReporting, keyStore);
    }

    @Override
    public void enableCrashReporting(boolean crashReporting)
    {
        CompuwareUEM.enableCrashReporting(crashReporting);
    }

    @Override
    public void shutdown()
    {
        // Queued events are flushed before shutdown so they are still sent.
        CompuwareUEM.flushEvents();
        CompuwareUEM.shutdown();
    }

    @Override
    public void beforeInvocation(String typedString)
    {
        UemAction action = UemAction.enterAction(typedString, !actionStack.isEmpty() ? actionStack.peek() : null);
        actionStack.push(action);
    }

    @Override
    public void afterInvocation(String typedString)
    {
        // Does nothing on an empty stack; typedString is not compared, so any name pops the
        // current top.
        if (!actionStack.isEmpty())
        {
            UemAction action = actionStack.pop();
            action.leaveAction();
        }
    }

    @Override
    public void reportError(String name, Throwable error)
    {
        CompuwareUEM.reportError(name, error);
    }

    @Override
    public void reportValue(String key, Object value)
    {
        if (value instanceof Integer)
        {
            // Needs an open action and a non-null value. A Long such as 5 falls through to the
            // last branch and is sent as the string "5".
            actionStack.peek().reportValue(key, (int) value);
        }
        else if (value instanceof Double)
        {
            actionStack.peek().reportValue(key, (double) value);
        }
        else if (value instanceof String)
        {
            actionStack.peek().reportValue(key, (String) value);
        }
        else
        {
            actionStack.peek().reportValue(key, value.toString());
        }
    }
}
