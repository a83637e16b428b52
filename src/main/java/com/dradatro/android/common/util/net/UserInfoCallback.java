/*
 * Applies a successful MeResponse to the local user: it stores the user data and identifier,
 * queues the server's notifications as dialogs and updates the connection flags. It then applies
 * promotion and product features and marks the settings clean. Other reply types and errors are
 * ignored. Subclasses override onUserUpdated to act after all of this is done.
 */
package com.dradatro.android.common.util.net;

import android.graphics.drawable.Drawable;

import at.dradatro.server.comm.resources.data.notifications.Notification;
import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;
import at.dradatro.server.comm.resources.data.user.UserSettings;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.NotificationDialogQueue;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.List;

public class UserInfoCallback implements WebServiceCallback
{
	/**
	 * Fetched once when the callback is constructed, so updates go to the settings object current
	 * at that moment.
	 */
	private final User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

	@Override
	public void onSuccess(int status, Object responseObject)
	{
		if(responseObject instanceof MeResponse){
			
			MeResponse response = (MeResponse)responseObject;
			
			UserData userData = response.getUserInfo().getUserData();
			UserSettings settings = response.getUserInfo().getUserSettings();
			RedeemPromoCodeResponse promo = response.getPromotion();
			ProductSettings productSettings = response.getProducts();
			
			userSettings.setUserData(userData);
			userSettings.uidt.set(userData.getUidt());
			
			
			// notification handling
			List<Notification> notifications = response.getNotifications();
			// Notifications are queued in list order; an html one shows its processed URL, any
			// other shows text, an action link and a downloaded image.
			if(notifications != null){
				for (Notification notification : notifications)
				{
					// handle html texts like server messages
					if("text/html".equals(notification.getNotificationType())){
						
						String url = CommonUtils.processMobileUrl(ViewModel.getInstance().getApplicationContext(), notification.getNotificationUrl());
						NotificationDialogQueue.getInstance().showHtmlNotification(notification.getNotificationTitle(), url);
						
					} else {
						
						// process images
						Drawable notificatonImage = CommonUtils.downloadDrawable(notification.getNotificationImageUrl());
						
						// process links
						NotificationDialogQueue.getInstance().showNotification(ViewModel.getInstance().getApplicationContext(), notification.getNotificationTitle(), notification.getNotificationText(), notification.getActionLinkName(), notification.getActionLink(), notificatonImage);
					}
				}
			}
			
			if (settings != null) 
			{
				// A null flag from the server is stored as false.
				userSettings.isMyFitnessPalConnected.set(settings.getMyFitnessPalConnected() != null && settings.getMyFitnessPalConnected());
				userSettings.isJawboneConnected.set(settings.getJawboneConnected() != null && settings.getJawboneConnected());
			}

			// if there is a promotions activated, then do it
			if (promo != null) 
			{
				// Promotion features are applied before the welcome message is queued.
				ApplicationStatus.getInstance().getProjectConfiguration().validateAndSetPromoFeatures(promo);
				NotificationDialogQueue.getInstance().showMessage(promo.getWelcomeTitle(), promo.getWelcomeMessage());
			}
			
			// Runs for every MeResponse, with or without a promotion.
			ApplicationStatus.getInstance().getProjectConfiguration().validateAndSetProductFeatures(productSettings);
			
			// notify subclasses that the user was updated
			userSettings.setClean();
			onUserUpdated();
		}
	}

	@Override
	public void onError(int status, Exception e, String data)
	{
	}

	/**
	 * Override point called at the end of onSuccess; the default does nothing.
	 */
	protected void onUserUpdated()
	{
	}
}
