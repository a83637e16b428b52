/*
 * Hook that may replace a notification's title and text before display.
 */
package com.dradatro.android.common.notification;

import android.content.Context;

public interface NotificationDataProvider
{
    NotificationData prepareNotification(NotificationData notificationData, Context context);
}
