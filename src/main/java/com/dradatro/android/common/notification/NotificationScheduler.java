package com.dradatro.android.common.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.common.util.CommonUtils;

/**
 * Holds one intent under construction: configure it, add options, then schedule. schedule clears
 * it, so each notification needs configure again. Setters called before configure only log an
 * error.
 */
public class NotificationScheduler
{
	private Context context;
	private AlarmManager am;
	private Intent intent;

    /**
     * Initializes the notification scheduler for scheduling notification.
     */
    public NotificationScheduler(Context context)
	{
		this.context = context;
		am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}

    /**
     * Initializes a new notification.
     * 
     * @param title							title of the notification
     * @param text							text of the notification
     * @param smallIconId					small icon id
     * @param contentIntentClass			the activity class to start when clicked on the notification
     * @param contentIntentBundle			the extras to pass to the activity class
     * @param uniqueIntentType				type of the intent; use the same type to cancel the notification
     */
	public void configure(String title, String text, int smallIconId,
						  Class<?> contentIntentClass, Bundle contentIntentBundle, String uniqueIntentType)
	{
        configureWithReceiver(title, text, smallIconId, contentIntentClass, contentIntentBundle, uniqueIntentType, NotificationReceiver.class);
	}

    /**
     * Initializes a new notification.
     *
     * @param title							title of the notification
     * @param text							text of the notification
     * @param smallIconId					small icon id
     * @param contentIntentClass			the activity class to start when clicked on the notification
     * @param contentIntentBundle			the extras to pass to the activity class
     * @param uniqueIntentType				type of the intent; use the same type to cancel the notification
     * @param receiverClass                 the broadcast receiver class that shows the notification
     */
    public void configureWithReceiver(String title, String text, int smallIconId,
                                     Class<?> contentIntentClass, Bundle contentIntentBundle, String uniqueIntentType, Class<?> receiverClass)
    {
        // receiverClass becomes the intent's component, so a cancel must use the same class to
        // match.
        intent = new Intent(context, receiverClass);
        intent.putExtra(TITLE_EXTRA_KEY, title);
        intent.putExtra(SUBTITLE_EXTRA_KEY, text);

        intent.putExtra(SMALL_ICON_ID_EXTRA_KEY, smallIconId);

        // the class is passed by name and loaded again by the receiver
        intent.putExtra(CONTENT_INTENT_CLASS_NAME_EXTRA_KEY, contentIntentClass.getName());
        intent.putExtra(CONTENT_INTENT_BUNDLE_EXTRA_KEY, contentIntentBundle);

        // The type takes part in PendingIntent matching while extras do not. Cancelling therefore
        // needs this same type.
        intent.setType(uniqueIntentType);
    }

	/**
	 * Sets if the notification should vibrate.
	 * 
	 * @param vibrate						true, if it should vibrate, false if not
	 */
	public void setVibrate(boolean vibrate)
	{
		if(intent != null)
			intent.putExtra(VIBRATE_EXTRA_KEY, vibrate);
		else
			CommonUtils.logError(this, "init() has not been called before!", null);
	}

    /**
     *
     * @param iconId                        small icon of the button
     * @param titleId                       text of the button
     * @param actionClass                   the activity class to start when clicked on the button
     * @param actionBundle                  the extras to pass to the activity class
     */
    public void setAction1Res(int iconId, int titleId, Class<?> actionClass, Bundle actionBundle)
    {
        setAction1(iconId, context.getString(titleId), actionClass, actionBundle);
    }

    /**
     *
     * @param iconId                        small icon of the button
     * @param title                         text of the button
     * @param actionClass                   the activity class to start when clicked on the button
     * @param actionBundle                  the extras to pass to the activity class
     */
	public void setAction1(int iconId, String title, Class<?> actionClass, Bundle actionBundle)
	{
		if(intent != null)
		{
			intent.putExtra(ACTION_1_ICON_ID_EXTRA_KEY, iconId);

            intent.putExtra(ACTION_1_TITLE_EXTRA_KEY, title);
			// The class is stored by name and loaded again in the receiver, so it must be
			// reachable through Class.forName there.
			intent.putExtra(ACTION_1_INTENT_CLASS_NAME_EXTRA_KEY, actionClass.getName());
			intent.putExtra(ACTION_1_INTENT_BUNDLE_EXTRA_KEY, actionBundle);
		}
		else
			CommonUtils.logError(this, "init() has not been called before!", null);
	}

    /**
     *
     * @param iconId 		                small icon of the button
     * @param titleId 		                text of the button
     * @param actionClass 	                the activity class to start when clicked on the button
     * @param actionBundle 	                the extras to pass to the activity class
     */
    public void setAction2Res(int iconId, int titleId, Class<?> actionClass, Bundle actionBundle)
    {
        setAction2(iconId, context.getString(titleId), actionClass, actionBundle);
    }

    /**
     * Adds a second button to the notification.
     * 
     * @param iconId						small icon of the button
     * @param title							text of the button
     * @param actionClass					the activity class to start when clicked on the button
     * @param actionBundle					the extras to pass to the activity class
     */
	public void setAction2(int iconId, String title, Class<?> actionClass, Bundle actionBundle)
	{
		if(intent != null)
		{
			intent.putExtra(ACTION_2_ICON_ID_EXTRA_KEY, iconId);
            intent.putExtra(ACTION_2_TITLE_EXTRA_KEY, title);
			intent.putExtra(ACTION_2_INTENT_CLASS_NAME_EXTRA_KEY, actionClass.getName());
			intent.putExtra(ACTION_2_INTENT_BUNDLE_EXTRA_KEY, actionBundle);
		}
		else
			CommonUtils.logError(this, "init() has not been called before!", null);
	}

	/**
	 * Creates a notification and schedules it.
	 * 
	 * @param when							UTC time in milliseconds. At this time the notification will be scheduled.
	 * @param notificationId				unique identifier for the alarm, otherwise two notifications, set on the same time, will overwrite each other.
     */
	public void schedule(long when, int notificationId)
	{
		if(intent != null)
		{
			// notificationId is the request code. For the same receiver class and type, scheduling
			// again under one id replaces the earlier alarm instead of adding a second.
			intent.putExtra(WHEN_EXTRA_KEY, when);
			PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, intent, 134217730);
			// RTC uses wall-clock time and does not wake the device, so the alarm may fire at the
			// next wake-up after when.
			am.set(AlarmManager.RTC, when, pi);
			intent = null;
		}
		else
			CommonUtils.logError(this, "init() has not been called before!", null);
	}

    /**
     * Cancels the scheduled notification of the given type.
     *
     * @param uniqueIntentType			   type of the notification
     */
	public void cancel(String uniqueIntentType)
	{
		// Cancels the default receiver's alarm with request code 0, then cancels again with this
		// instance's intent, whose receiver class may come from configureWithReceiver.
		NotificationScheduler.cancelNotification(context, uniqueIntentType, 0);

		// An intent that is configured but not yet scheduled lends its receiver class to a copy, so
		// its own type stays for schedule.
		Intent cancelIntent = intent != null ? new Intent(intent) : new Intent(context, NotificationReceiver.class);
		cancelIntent.setType(uniqueIntentType);

		// Only alarms scheduled with notificationId 0 match this request code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, 134217730);
		am.cancel(pendingIntent);
	}

    public static final String TITLE_EXTRA_KEY = "com.dradatro.android.common.notification.Title";
    public static final String SUBTITLE_EXTRA_KEY = "com.dradatro.android.common.notification.Subtitle";
	public static final String WHEN_EXTRA_KEY = "com.dradatro.android.common.notification.When";

    public static final String SMALL_ICON_ID_EXTRA_KEY = "com.dradatro.android.common.notification.SmallIconId";
	public static final String LARGE_ICON_ID_EXTRA_KEY = "com.dradatro.android.common.notification.LargeIconId";
   
	public static final String VIBRATE_EXTRA_KEY = "com.dradatro.android.common.notification.Vibrate";
    public static final String PLAY_SOUND_EXTRA_KEY = "com.dradatro.android.common.notification.PlaySound";
	public static final String BIG_TEXT_EXTRA_KEY = "com.dradatro.android.common.notification.BigText";
    
    public static final String UPDATE_NOTIFICATION_DATA_EXTRA_KEY = "com.dradatro.android.common.notification.updateNotificationDataOnAppearing";
    
	public static final String ACTION_1_ICON_ID_EXTRA_KEY = "com.dradatro.android.common.notification.Action1IconId";
	public static final String ACTION_2_ICON_ID_EXTRA_KEY = "com.dradatro.android.common.notification.Action2IconId";
	public static final String ACTION_3_ICON_ID_EXTRA_KEY = "com.dradatro.android.common.notification.Action3IconId";

    public static final String ACTION_1_TITLE_EXTRA_KEY = "com.dradatro.android.common.notification.Action1Title";
    public static final String ACTION_2_TITLE_EXTRA_KEY = "com.dradatro.android.common.notification.Action2Title";
    public static final String ACTION_3_TITLE_EXTRA_KEY = "com.dradatro.android.common.notification.Action3Title";

    public static final String CONTENT_INTENT_CLASS_NAME_EXTRA_KEY = "com.dradatro.android.common.notification.ContentIntentClassName";
    public static final String CONTENT_INTENT_BUNDLE_EXTRA_KEY = "com.dradatro.android.common.notification.ContentIntentBundle";

    public static final String ACTION_1_INTENT_CLASS_NAME_EXTRA_KEY = "com.dradatro.android.common.notification.Action1IntentClassName";
	public static final String ACTION_2_INTENT_CLASS_NAME_EXTRA_KEY = "com.dradatro.android.common.notification.Action2IntentClassName";
	public static final String ACTION_3_INTENT_CLASS_NAME_EXTRA_KEY = "com.dradatro.android.common.notification.Action3IntentClassName";

    public static final String ACTION_1_INTENT_BUNDLE_EXTRA_KEY = "com.dradatro.android.common.notification.Action1IntentBundle";
    public static final String ACTION_2_INTENT_BUNDLE_EXTRA_KEY = "com.dradatro.android.common.notification.Action2IntentBundle";
    public static final String ACTION_3_INTENT_BUNDLE_EXTRA_KEY = "com.dradatro.android.common.notification.Action3IntentBundle";

    /**
     * Set to true on content intents so the opened activity can tell that a notification started
     * it.
     */
    public static final String NOTIFICATION_EXTRA_KEY = "local_notification";
    public static final String BUNDLE_EXTRA_KEY = "com.dradatro.android.common.notification.Bundle";

    /**
     * Passed in action intents so the started activity can cancel the shown notification.
     */
    public static final String NOTIFICATION_TAG_EXTRA_KEY = "com.dradatro.android.common.notification.NotificationTag";
    public static final String NOTIFICATION_ID_EXTRA_KEY = "com.dradatro.android.common.notification.NotificationId";

    /**
     * Keys the receiver reads from the content bundle to send an extra broadcast when the alarm
     * fires.
     */
    public static final String BROADCAST_INTENT_EXTRA_KEY = "com.dradatro.android.common.notification.BroadcastIntent";
    public static final String BROADCAST_SEND_INSECURE = "com.dradatro.android.common.notification.BroadcastSendInsecure";
    public static final String BROADCAST_PERMISSION = "com.dradatro.android.common.notification.BroadcastPermission";
    public static final String BROADCAST_PERMISSION_PACKAGE = "com.dradatro.android.common.notification.BroadcastPermissionPackage";

    /**
     * With a fixed tag and id, at most one of these notifications is shown at a time.
     */
    public static final String NOTIFICATION_TAG = "dradatroNotification";
	public static final int NOTIFICATION_ID = 786;

	/**
	 * Cancels a notification that was scheduled before. Only notifications of the same Receiver class can be canceled.
	 * So if you have implemented a custom Receiver, you also have to call a custom cancel method to cancel one of those notifications.
	 * 
	 * @param context					context
	 * @param uniqueIntentType			type of the notification
	 * @param notificationRequestId		id of the notification
	 */
	public static void cancelNotification(Context context, String uniqueIntentType, int notificationRequestId)
	{
		cancelNotificationFor(context, uniqueIntentType, notificationRequestId, NotificationReceiver.class);
	}

	/**
	 * Cancels a notification that was scheduled before. Only notifications of the same receiver class can be canceled. 
	 * So if you have implemented e.g. a own receiver, you also have to call a custom cancel method to cancel one of those notifications.
	 * 
	 * @param context					context
	 * @param uniqueIntentType			type of the notification
	 * @param notificationRequestId		id of the notification
     */
	public static void cancelNotificationFor(Context context, String uniqueIntentType, int notificationRequestId, Class notificationReceiverClass)
	{
		// Matching ignores extras. Only the receiver class, the type and the request code must
		// equal those used when scheduling.
		Intent intent = new Intent(context, notificationReceiverClass);
		intent.setType(uniqueIntentType);
	
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationRequestId, intent, 134217730);
        AlarmManager alarmMan = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	alarmMan.cancel(pendingIntent);
	}
}
