package com.dradatro.android.common.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dradatro.android.common.AppResources;

/**
 * Builds a notification with {@link NotificationCompat.Builder} on Android 4.1 and above and with {@link RemoteViews}
 * below. A usage sample:
 * 
 * <code><br>
 * NotificationHelper builder = new NotificationHelper(context);<br>
 * builder.setTitle( "Title" );<br>
 * builder.setText( "Text" );<br>
 * builder.setSmallIcon( R.drawable.icon );<br>
 * builder.addAction(R.drawable.btn_start, "Start", startActivityPendingIntent);<br>
 * builder.addAction(R.drawable.btn_stop, "Stop", stopActivityPendingIntent);<br>
 * Notification not = builder.build();<br>
 * </code>
 */
public class NotificationHelper
{

	/**
	 * The internal builder, which finally composes all given information.
	 */
	private NotificationCompat.Builder builder;

	/**
	 * The strategy, which way to use to create notifications.
	 */
	private NotificationStrategy strategy;

	/**
	 * The colour always goes on the builder. API 16 and up fill the builder directly, and older
	 * versions use a custom RemoteViews layout.
	 */
	public NotificationHelper(Context context)
	{
		builder = new NotificationCompat.Builder(context);
		builder.setColor(context.getResources().getColor(AppResources.ColorIds.primary));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			strategy = new CompatNotification();
		else
			strategy = new RemoteViewNotification(context);
	}

	/**
	 * Set drawable to be used as icon.
	 */
	public void setSmallIcon(int icon)
	{
		// The icon is set on the builder on both paths. The RemoteViews strategy also puts it into
		// its layout.
		builder.setSmallIcon(icon);
		strategy.setIcon(icon);
	}

	/**
	 * Add action button for given drawable and pending intent.
	 */
	public void addAction(int icon, String label, PendingIntent intent)
	{
		strategy.addAction(icon, label, intent);
	}

	/**
	 * The title text of the notification.
	 */
	public void setTitle(String aTitle)
	{
		strategy.setTitle(aTitle);
	}

	/**
	 * Intent to be called, when user clicks on notification.
	 */
	public void setContentIntent(PendingIntent pendingIntent)
	{
		strategy.setContentIntent(pendingIntent);
	}

	/**
	 * The description text of the notification.
	 */
	public void setText(String aDescription)
	{
		strategy.setText(aDescription);
	}

	public Notification build()
	{
		// apply must run before build so the RemoteViews content is attached on the older path.
		strategy.apply();
		return builder.build();
	}

	/**
	 * Local interface, which passes all calls to one or the other way of filling the
	 * {@link NotificationCompat.Builder}.
	 */
	private interface NotificationStrategy
	{

		public void setIcon(int icon);

		public void addAction(int icon, String label, PendingIntent intent);

		public void setTitle(String title);

		public void setContentIntent(PendingIntent pendingIntent);

		public void setText(String text);

		public void apply();
	}

	/**
	 * Creates a notification by using the RemoteView accessors. Use this to be compatible with Android < 4.1.
	 */
	private class RemoteViewNotification implements NotificationStrategy
	{

		private RemoteViews remoteViews;
		private int buttonIndex = 0;

		/**
		 * The layout has only two action buttons.
		 */
		private int[] buttonIds = new int[] { AppResources.IdIds.notification_button1, AppResources.IdIds.notification_button2 };

		public RemoteViewNotification(Context context)
		{
			remoteViews = new RemoteViews(context.getPackageName(), AppResources.LayoutIds.notification);
		}

		@Override
		public void setIcon(int icon)
		{
			remoteViews.setImageViewResource(AppResources.IdIds.notification_icon, icon);
		}

		@Override
		public void addAction(int icon, String label, PendingIntent intent)
		{
			// Actions beyond the second are ignored, though buttonIndex still counts up.
			if (buttonIndex < buttonIds.length)
			{
				remoteViews.setOnClickPendingIntent(buttonIds[buttonIndex], intent);
				remoteViews.setImageViewResource(buttonIds[buttonIndex], icon);
				remoteViews.setViewVisibility(buttonIds[buttonIndex], View.VISIBLE);
			}
			buttonIndex++;
		}

		@Override
		public void setTitle(String title)
		{
			remoteViews.setTextViewText(AppResources.IdIds.notification_title, title);
			// Title and text views are made visible only once a value is set.
			remoteViews.setViewVisibility(AppResources.IdIds.notification_title, View.VISIBLE);
		}

		@Override
		public void setContentIntent(PendingIntent pendingIntent)
		{
			// Both strategies put the content intent on the builder itself.
			builder.setContentIntent(pendingIntent);
		}

		@Override
		public void setText(String text)
		{
			remoteViews.setTextViewText(AppResources.IdIds.notification_text, text);
			remoteViews.setViewVisibility(AppResources.IdIds.notification_text, View.VISIBLE);
		}

		@Override
		public void apply()
		{
			builder.setContent(remoteViews);
		}
	}

	/**
	 * Creates a notification by using the accessors of {@link NotificationCompat.Builder}. Use this to be
	 * compatible with Android >= 4.1.
	 */
	private class CompatNotification implements NotificationStrategy
	{

		@Override
		public void setIcon(int icon)
		{
			// DO NOTHING. The icon is already added to the {@link #builder} by #setSmallIcon
		}

		@Override
		public void addAction(int icon, String label, PendingIntent intent)
		{
			builder.addAction(icon, label, intent);
		}

		@Override
		public void setTitle(String title)
		{
			builder.setContentTitle(title);
		}

		@Override
		public void setContentIntent(PendingIntent pendingIntent)
		{
			builder.setContentIntent(pendingIntent);
		}

		@Override
		public void setText(String text)
		{
			builder.setContentText(text);
		}

		@Override
		public void apply()
		{
			// Intentionally not filled. Nothing to add here!
		}
	}
}
