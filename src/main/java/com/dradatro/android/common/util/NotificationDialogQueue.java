/*
 * Keeps one shared first-in, first-out queue of pending messages; the show methods only enqueue,
 * and nothing is displayed until a screen calls processQueue. processQueue takes the head message
 * and shows it as an alert dialog whose dismiss listener calls processQueue again. Messages
 * therefore appear one at a time in arrival order until the queue is empty, and then the listener
 * is told. add, poll and hasPendingQueue lock on the instance, so messages can be queued from
 * several threads.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebView;

import com.dradatro.android.common.behaviour2.queue.BehaviourQueueListener;

import java.util.LinkedList;

/**
 * Messages from the server (promotion welcome, notifications) are queued when they arrive and shown
 * as dialogs, one after the other, the next time a screen processes the queue.
 */
public class NotificationDialogQueue {
    private static final NotificationDialogQueue instance = new NotificationDialogQueue();

    private final LinkedList<Message> queue = new LinkedList<Message>();

    public static NotificationDialogQueue getInstance() {
        return instance;
    }

    public synchronized boolean hasPendingQueue() {
        return !queue.isEmpty();
    }

    public void showMessage(String title, String message) {
        add(new Message(title, message, null, null, null, null));
    }

    public void showHtmlNotification(String title, String url) {
        add(new Message(title, null, url, null, null, null));
    }

    /**
     * The context is not used; the image becomes the dialog icon.
     */
    public void showNotification(Context context, String title, String text, String actionLinkName, String actionLink, Drawable image) {
        add(new Message(title, text, null, actionLinkName, actionLink, image));
    }

    private synchronized void add(Message message) {
        queue.add(message);
    }

    private synchronized Message poll() {
        return queue.poll();
    }

    /**
     * Shows the first queued message on the activity; closing it shows the next. The listener, if
     * any, is told when the queue is empty.
     */
    public void processQueue(final Activity activity, final BehaviourQueueListener listener) {
        // A closing activity stops the chain without taking a message, so the rest stay queued for
        // the next screen and the listener is not told.
        if (activity.isFinishing()) {
            return;
        }
        final Message message = poll();
        // This is also reached after the last dialog closes, so the listener hears once when the
        // chain runs dry.
        if (message == null) {
            if (listener != null) {
                listener.onQueueChanged();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(message.title).setIcon(message.image);
        // A URL message shows the page in a web view instead of a text message.
        if (message.url != null) {
            WebView webView = new WebView(activity);
            webView.loadUrl(message.url);
            builder.setView(webView);
        } else {
            builder.setMessage(message.text);
        }
        // The extra button appears only when there is a link and opens it with a view intent; its
        // label is actionLinkName.
        if (message.actionLink != null) {
            builder.setNegativeButton(message.actionLinkName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.actionLink)));
                }
            });
        }
        builder.setPositiveButton(android.R.string.ok, null);
        // Every way of closing, whether OK, the link button or back, leads here and shows the next
        // message.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                processQueue(activity, listener);
            }
        });
        builder.show();
    }

    private static class Message {
        final String title;
        final String text;
        final String url;
        final String actionLinkName;
        final String actionLink;
        final Drawable image;

        Message(String title, String text, String url, String actionLinkName, String actionLink, Drawable image) {
            this.title = title;
            this.text = text;
            this.url = url;
            this.actionLinkName = actionLinkName;
            this.actionLink = actionLink;
            this.image = image;
        }
    }
}
