/*
 * Base for login callbacks: it turns a login reply into stored user settings and a session token,
 * then calls the subclass's abstract onSuccess. On failure it picks title and message string ids
 * from the status and the provider and calls the abstract onError. The provider passed in at
 * construction decides both the stored login type and the error texts. Version 2 replies
 * (LoginV2Response) and version 1 replies (LoginUserResponse) take separate paths. Only the
 * version 1 path fires a user-change event and marks the settings clean.
 */
package com.dradatro.android.common.util.net;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.events.UserChangedEvent;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

public abstract class LoginCallback implements WebServiceCallback
{
	/**
	 * Required and fixed for the callback's lifetime; both onSuccess and onError switch on it.
	 */
	private final Webservice.LoginV2Provider loginProvider;

	@Deprecated
	public LoginCallback() {
		this(null);
	}

	/**
	 * Rejects a null provider at once, because both switches below depend on it.
	 */
	public LoginCallback(Webservice.LoginV2Provider loginProvider) {
		if (loginProvider == null)
			throw new IllegalArgumentException("loginProvider must not be null!");

		this.loginProvider = loginProvider;
	}

	@Override
	public void onSuccess(int status, Object responseObject)
	{
		// Stored login type: Dradatro 1, Facebook 2, Google 3, Docomo 5. Any other provider
		// stores -1.
		int loginType = -1;
		// The login type and the Docomo flag are written before the reply type is checked, so they
		// are stored even for a reply of neither type.
		User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		switch (this.loginProvider) {
			case Docomo:
				loginType = 5;
				userSettings.isDocomoConnected.set(true);
				break;
			case Facebook:
				loginType = 2;
				break;
			case Google:
				loginType = 3;
				break;
			case Dradatro:
				loginType = 1;
				break;
			default:
				break;
		}
		userSettings.loginType.set(loginType);

		// V2
		if (responseObject instanceof LoginV2Response) {
			LoginV2Response loginResponse = (LoginV2Response)responseObject;
			// A null registered field counts as false.
			boolean needsRegistration = loginResponse.getMe().getRegistered() != null && loginResponse.getMe().getRegistered().booleanValue();

			// update access token locally
			ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(loginResponse.getAccessToken());
			// The token is kept both in the persisted settings and in the Webservice session, so
			// later requests use it at once.
			Webservice.setSessionToken(loginResponse.getAccessToken());

			onSuccess(loginResponse, needsRegistration);
		}
		// V1
		else if (responseObject instanceof LoginUserResponse) {

			LoginUserResponse loginResponse = (LoginUserResponse)responseObject;

			// The previous id is read before it is overwritten so the change can be detected
			// below.
			long oldId = userSettings.id.get();
			long userId = loginResponse.getUserId();
			userSettings.id.set(userId);
			userSettings.loginDate.set(System.currentTimeMillis());
			userSettings.uidt.set(loginResponse.getUidt());
			// A missing token leaves the stored token and session as they were.
			if (loginResponse.getAccessToken() != null) {
				ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(loginResponse.getAccessToken());
				Webservice.setSessionToken(loginResponse.getAccessToken());
			}

			// The subclass runs before the change event and before setClean; version 1 passes no
			// response object and false.
			onSuccess(null, false);

			if (oldId != userId)
			{
				EventManager.getInstance().fire(new UserChangedEvent(userId));
			}
			userSettings.setClean();
		}
	}

	/**
	 * On success callback of LoginCallback.
	 * @param loginResponse The V2 login response, or null after a V1 login.
	 * @param needsRegistration True if the V2 response reports the user as registered. Otherwise false.
	 */
	public abstract void onSuccess(LoginV2Response loginResponse, boolean needsRegistration);

	@Override
	public void onError(int status, Exception e, String data)
	{
		int title = AppResources.StringIds.error_login_failed_title;
		int message = AppResources.StringIds.network_error;

		// The subclass always gets a non-null response: an empty one unless a 403 body parses into
		// a non-null object.
		LoginV2Response response = new LoginV2Response();
		if (data != null && status == 403)
		{
			Gson deser = new Gson();
			try {
				LoginV2Response parsed = deser.fromJson(data, LoginV2Response.class);
				if (parsed != null)
					response = parsed;
			} catch (JsonSyntaxException ignored) {
			}
		}

		// -500 and 401 show the generic network error, and 402 shows bad credentials. A 403 picks
		// a conflict text per provider, with Facebook and other providers falling into the Google
		// branch and keeping the default title. Any other status shows a server error, except for
		// Docomo, which gets its own unreachable texts.
		switch (status)
		{
			case -500:
			case 401:
				title = AppResources.StringIds.error_login_failed_title;;
				message = AppResources.StringIds.network_error;
				break;
			case 402:
				title = AppResources.StringIds.error_login_failed_title;;
				message = AppResources.StringIds.invalid_user_or_password;
				break;
			case 403:
				switch (this.loginProvider) {
					default:
					case Google:
						message = AppResources.StringIds.registration_conflicting_user;
						break;
					case Dradatro:
						message = AppResources.StringIds.user_already_exists;
						break;
					case Docomo:
						title = AppResources.StringIds.docomo_connect_error_user_already_connected_title;
						message = AppResources.StringIds.docomo_connect_error_user_already_connected_message;
						break;
				}
				break;
			default:
				switch (this.loginProvider) {
					default:
					case Google:
						title = AppResources.StringIds.error_login_failed_title;;
						message = AppResources.StringIds.network_error_server;
						break;
					case Dradatro:
						title = AppResources.StringIds.error_login_failed_title;;
						message = AppResources.StringIds.network_error_server;
						break;
					case Docomo:
						title = AppResources.StringIds.docomo_connect_error_dradatro_unreachable_title;
						message = AppResources.StringIds.docomo_connect_error_dradatro_unreachable_message;
						break;
				}
				break;
		}

		onError(title, message, status, response);
	}

	public abstract void onError(int title, int message, int status, LoginV2Response response);
}
