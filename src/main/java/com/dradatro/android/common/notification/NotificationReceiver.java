/*
 * Turns a broadcast carrying scheduler extras into a system notification. onReceive first forwards
 * any broadcast intent stored in the content bundle. It then requires a title, text and small
 * icon, and may let the configured NotificationDataProvider rewrite or suppress the text. It loads
 * the content activity class by name and builds the notification with up to three buttons through
 * addAction. Every notification is posted under one fixed tag and id, so a new one replaces the
 * one still shown.
 */
package com.dradatro.android.common.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;

/**
 * Class of notification receiver, that tries to shows a notification
 */
public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Absent ints and booleans read below come back as 0 and false, so an unset large icon or
        // flag simply counts as off.
        Bundle extras = intent.getExtras();

        // notification content variables
        String title = extras.getString(NotificationScheduler.TITLE_EXTRA_KEY);
        String subTitle = extras.getString(NotificationScheduler.SUBTITLE_EXTRA_KEY);
        long when = extras.getLong(NotificationScheduler.WHEN_EXTRA_KEY);

        int smallIconId = extras.getInt(NotificationScheduler.SMALL_ICON_ID_EXTRA_KEY);
        int largeIconId = extras.getInt(NotificationScheduler.LARGE_ICON_ID_EXTRA_KEY);

        // content intent variables
        String contentIntentClassName = extras.getString(NotificationScheduler.CONTENT_INTENT_CLASS_NAME_EXTRA_KEY);

        // properties of notifications
        boolean vibrate = extras.getBoolean(NotificationScheduler.VIBRATE_EXTRA_KEY);
        boolean playSound = extras.getBoolean(NotificationScheduler.PLAY_SOUND_EXTRA_KEY);
        boolean bigText = extras.getBoolean(NotificationScheduler.BIG_TEXT_EXTRA_KEY);
        boolean useNotificationProviderToDisplayData = extras.getBoolean(NotificationScheduler.UPDATE_NOTIFICATION_DATA_EXTRA_KEY);

        // extract extra bundle from intent
        Bundle intentBundle = extras.getBundle(NotificationScheduler.CONTENT_INTENT_BUNDLE_EXTRA_KEY);
        // The forwarded broadcast goes out before any check below, so it is sent even when no
        // notification is built.
        if (intentBundle != null)
        {
            Intent broadcastIntent = (Intent) (intentBundle.getParcelable(NotificationScheduler.BROADCAST_INTENT_EXTRA_KEY));
            if (broadcastIntent != null)
            {
                // Defaults to true when the key is absent, which gives a plain unrestricted
                // broadcast.
                boolean sendInsecure = intentBundle.getBoolean(NotificationScheduler.BROADCAST_SEND_INSECURE, true);
                if (sendInsecure)
                {
                    context.sendBroadcast(broadcastIntent);
                }
                else
                {
                    PackageManager packageManager = context.getPackageManager();
                    String permission = intentBundle.getString(NotificationScheduler.BROADCAST_PERMISSION);
                    String permissionPackage = intentBundle.getString(NotificationScheduler.BROADCAST_PERMISSION_PACKAGE);
                    // With both permission and package given, the broadcast is sent only if that
                    // package holds the permission, and only to receivers holding it. If the check
                    // fails, nothing is sent. If either value is missing, the broadcast is sent
                    // unrestricted.
                    if (permission != null && permissionPackage != null)
                    {
                        if (packageManager.checkPermission(permission, permissionPackage) == PackageManager.PERMISSION_GRANTED)
                        {
                            context.sendBroadcast(broadcastIntent, permission);
                        }
                    }
                    else
                    {
                        context.sendBroadcast(broadcastIntent);
                    }
                }

                // The same bundle is read again below and attached to the content intent, so
                // removing the entry keeps the forwarded intent out of it.
                intentBundle.remove(NotificationScheduler.BROADCAST_INTENT_EXTRA_KEY);
            }
        }

        // Title, text and small icon are each required; a missing one logs a warning and nothing
        // is shown.
        if (title == null || title.length() <= 0)
        {
            Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without title.");
            return;
        }
        if (subTitle == null || subTitle.length() <= 0)
        {
            Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without text.");
            return;
        }
        if (smallIconId <= 0)
        {
            Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without small icon.");
            return;
        }

        // With no provider configured, the original texts stay; a provider that returns null
        // suppresses the notification entirely.
        if (useNotificationProviderToDisplayData)
        {
            NotificationDataProvider notificationDataProvider = ApplicationStatus.getInstance().getProjectConfiguration().getNotificationManager();
            if (notificationDataProvider != null)
            {
                final NotificationData notificationData = notificationDataProvider.prepareNotification(new NotificationData(title, subTitle), context);
                if (notificationData != null)
                {
                    subTitle = notificationData.getText();
                    title = notificationData.getTitle();
                }
                else
                {
                    return;
                }
            }
        }

        // The class arrives only as a name in the extras; a missing or unknown name ends here
        // without a notification.
        Class<?> contentIntentClass = loadClass(contentIntentClassName);
        if (contentIntentClass == null)
        {
            Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Cannot construct notification without content intent class.");
            return;
        }

        Intent contentIntent = new Intent(context, contentIntentClass);
        //save bundle in the intent
        contentIntent.putExtra(NotificationScheduler.BUNDLE_EXTRA_KEY, extras.getBundle(NotificationScheduler.CONTENT_INTENT_BUNDLE_EXTRA_KEY));
        // Flag the started activity can read to know it was opened from this notification.
        contentIntent.putExtra(NotificationScheduler.NOTIFICATION_EXTRA_KEY, true);

        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of the activity
        // instead of stacking a new one on top.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code from 0 to 9999 makes clashes with earlier pending intents
        // unlikely. On a clash, FLAG_UPDATE_CURRENT overwrites that pending intent's extras with
        // these.
        PendingIntent contentPIntent = PendingIntent.getActivity(context, (int) (Math.random() * 10000), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = null;
        if (largeIconId != 0)
            largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setColor(context.getResources().getColor(AppResources.ColorIds.primary));

        builder.setContentTitle(title);
        builder.setContentText(subTitle);
        // Big text style lets the expanded notification show the whole text rather than a single
        // line.
        if (bigText)
        {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(subTitle));
        }

        builder.setContentIntent(contentPIntent);

        builder.setSmallIcon(smallIconId);
        builder.setWhen(when);

        builder.setAutoCancel(true);

        if (largeIcon != null)
        {
            builder.setLargeIcon(largeIcon);
        }

        // Each of the three slots adds a button only when its icon, title and class are all
        // present.
        addAction(builder, context, extras,
                  NotificationScheduler.ACTION_1_ICON_ID_EXTRA_KEY, NotificationScheduler.ACTION_1_TITLE_EXTRA_KEY,
                  NotificationScheduler.ACTION_1_INTENT_CLASS_NAME_EXTRA_KEY, NotificationScheduler.ACTION_1_INTENT_BUNDLE_EXTRA_KEY);

        addAction(builder, context, extras,
                  NotificationScheduler.ACTION_2_ICON_ID_EXTRA_KEY, NotificationScheduler.ACTION_2_TITLE_EXTRA_KEY,
                  NotificationScheduler.ACTION_2_INTENT_CLASS_NAME_EXTRA_KEY, NotificationScheduler.ACTION_2_INTENT_BUNDLE_EXTRA_KEY);

        addAction(builder, context, extras,
                  NotificationScheduler.ACTION_3_ICON_ID_EXTRA_KEY, NotificationScheduler.ACTION_3_TITLE_EXTRA_KEY,
                  NotificationScheduler.ACTION_3_INTENT_CLASS_NAME_EXTRA_KEY, NotificationScheduler.ACTION_3_INTENT_BUNDLE_EXTRA_KEY);

        Notification notification = builder.build();

        // OR-ing keeps any defaults the builder already set and adds vibration or sound on top.
        if (vibrate)
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        if (playSound)
            notification.defaults |= Notification.DEFAULT_SOUND;

        // Plain assignment leaves auto-cancel as the only flag, so the notification disappears
        // when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Fixed tag and id mean a new notification replaces the one still showing instead of
        // adding a second.
        notificationManager.notify(NotificationScheduler.NOTIFICATION_TAG, NotificationScheduler.NOTIFICATION_ID, notification);
    }

    /**
     * Adds one button from the extras under the given keys and returns whether it was added. It
     * needs a positive icon id, a non-empty title and a loadable class name. The button starts
     * that activity with a copy of the slot's bundle plus the notification tag and id. It uses a
     * random request code from 1 to 10000, since Math.random() is below 1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean addAction(NotificationCompat.Builder builder, Context context, Bundle extras, String iconExtraKey,
                              String titleExtraKey, String intentClassNameExtraKey, String intentBundleExtraKey)
    {
        boolean result = false;
        int iconId = extras.getInt(iconExtraKey);
        String title = extras.getString(titleExtraKey);
        String actionClassName = extras.getString(intentClassNameExtraKey);
        if (iconId > 0 && actionClassName != null && title != null && title.length() > 0)
        {
            Class<?> actionClass = loadClass(actionClassName);
            if (actionClass != null)
            {
                Intent action1Intent = new Intent(context, actionClass);
                Bundle action1IntentBundle = extras.getBundle(intentBundleExtraKey);
                if (action1IntentBundle != null)
                {
                    Bundle bundle = new Bundle(action1IntentBundle);

                    // hack to make bundle unparceled
                    bundle.keySet();

                    action1Intent.putExtra(NotificationScheduler.BUNDLE_EXTRA_KEY, bundle);
                }

                // Gives the started activity the tag and id this receiver posts under.
                action1Intent.putExtra(NotificationScheduler.NOTIFICATION_TAG_EXTRA_KEY, NotificationScheduler.NOTIFICATION_TAG);
                action1Intent.putExtra(NotificationScheduler.NOTIFICATION_ID_EXTRA_KEY, NotificationScheduler.NOTIFICATION_ID);

                action1Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent actionPIntent = PendingIntent.getActivity(context,
                                                                        (int) (Math.random() * 10000) + 1, action1Intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.addAction(iconId, title, actionPIntent);

                result = true;
            }
        }
        return result;
    }

    /**
     * Loads class with @className
     */
    private Class<?> loadClass(String className)
    {
        // Returns null for a null name without logging, and null for an unknown class after
        // logging the error.
        Class<?> returnClass = null;
        if (className != null)
        {
            try
            {
                returnClass = Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                // A fresh exception's stack trace supplies the current method's name for the log
                // message.
                Log.e(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(),
                      getClass().getName() + "::" + new Exception().getStackTrace()[0].getMethodName(), e);
            }
        }
        return returnClass;
    }
}
