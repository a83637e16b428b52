/*
 * Logs the stored user out, or signs a stored user back in and refreshes their profile through
 * Webservice.getMe. login chooses between two paths. With no stored access token, it logs in again
 * through loginV2 and then fetches the profile. Otherwise it reuses the token and fetches the
 * profile directly. On both paths a MeResponse is passed to MeResponseHandler and the project
 * configuration, and the UI is refreshed before the caller's callback runs.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.util.tracking.AdjustTracker;
import com.dradatro.android.common.util.net.LoginCallback;
import com.dradatro.android.common.util.net.UserInfoCallback;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.Webservice.LoginV2Provider;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

public class LoginUtils
{
    /**
     * Returns whether a user was logged in. A user who is not logged in only gets a UI refresh.
     */
    public boolean logout(Context context)
    {
        boolean wasLoggedIn = true;
        final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (user.isUserLoggedIn())
        {
            if (user.hasFacebookAccessToken())
            {
                FacebookSessionManager.getInstance(context).logout();
            }
            // The logout request carries the session token, which Webservice.logout clears on
            // success. It is sent with no callback, so its result is never observed here.
            Webservice.logout(null);
            // Local cleanup runs right after the request is sent, without waiting for its result.
            // The user record is reset and marked clean, MeResponseHandler is reset, and the
            // stored access token is restored to its default.
            user.resetUser();
            user.setClean();
            MeResponseHandler.getInstance().reset();
            ApplicationStatus.getInstance().getProjectConfiguration().onUserLoggedOut(context);
            final GeneralSettings generalSettings = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
            generalSettings.webserviceAccessToken.restoreDefaultValue(true);
            // Called with true here, while login calls it with false.
            AdjustTracker.getInstance().onUserLoggedOut(true);
        }
        else
        {
            ApplicationStatus.getInstance().getProjectConfiguration().updateUi(context);
            wasLoggedIn = false;
        }
        return wasLoggedIn;
    }


    public void login(@NonNull final Context context, @Nullable final WebServiceCallback callback)
    {
        final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // Does nothing for a user who is not logged in, so in that case the callback is never
        // called.
        if (user.isUserLoggedIn())
        {
            AdjustTracker.getInstance().onUserLoggedOut(false);
            final String token = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get();
            // An empty stored token means the session has to be set up again. The request stored
            // on Webservice matches the user's login type.
            if (DateUtils2.isEmpty(token))
            {
                if (user.isDradatroLogin())
                {
                    Webservice.setRtLoginRequest(WebserviceRequests.loginUser(user.email.get().toString(), user.password.get().toString()));
                }
                else if (user.isFacebookLogin())
                {
                    Webservice.setFbLoginRequest(WebserviceRequests.loginFacebookUser(user.fbAccessToken.get()));
                }

                // log in again, then fetch user info
                loginV2(context, callback);
            }
            else
            {
                // fetch user info with previous webservice access token
                Webservice.setRtLoginRequest(WebserviceRequests.loginUser(user.email.get().toString(), user.password.get().toString()));
                // Reuses the stored token, so this path makes no login call.
                fetchUserInfo(context, callback);
            }
        }
    }

    /**
     * Builds exactly one of the two login requests and leaves the other null. The provider tells
     * the callback which one is in use. Any user that is not a Dradatro login is treated as a
     * Facebook login.
     */
    private void loginV2(@NonNull final Context context, @Nullable final WebServiceCallback callback)
    {
        final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // The id is read before the login call, so the later profile request uses the value from
        // this moment.
        final Long userId = getUserId();
        // return if user is not logged in
        if (!user.isUserLoggedIn())
        {
            return;
        }
        Converter<LoginUserRequest, LoginUserResponse> rtLoginRequest = null;
        Converter<LoginFacebookUserRequest, LoginUserResponse> fbLoginRequest = null;
        LoginV2Provider provider = null;
        if (user.isDradatroLogin())
        {
            // dradatro login
            rtLoginRequest = WebserviceRequests.loginUser(user.email.get().toString(), user.password.get().toString());
            provider = LoginV2Provider.Dradatro;
        }
        else
        {
            // fb login
            fbLoginRequest = WebserviceRequests.loginFacebookUser(user.fbAccessToken.get());
            provider = LoginV2Provider.Facebook;
        }

        Webservice.loginUser(rtLoginRequest, fbLoginRequest, new LoginCallback(provider)
        {
            @Override
            public void onSuccess(final LoginV2Response loginResponse, final boolean secondAttempt)
            {
                // The profile is fetched only after login succeeds. A login error never reaches
                // getMe.
                Webservice.getMe(WebserviceRequests.meRequest(userId), new UserInfoCallback()
                {
                    @Override
                    public void onSuccess(final int statusCode, final Object response)
                    {
                        super.onSuccess(statusCode, response);
                        // The response is passed to MeResponseHandler and the project configuration
                        // whether or not a callback is given.
                        if (response instanceof MeResponse)
                        {
                            MeResponseHandler.getInstance().processMeResponse((MeResponse)response);
                            ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse) response);
                            ApplicationStatus.getInstance().getProjectConfiguration().updateUi(context);
                        }
                        if (callback != null)
                        {
                            callback.onSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onError(final int statusCode, final Exception e, String errorMessage)
                    {
                        super.onError(statusCode, e, errorMessage);
                        if (callback != null)
                        {
                            callback.onError(statusCode, e, errorMessage);
                        }
                    }
                });
            }

            // Reached from super.onError below, which already passes every login failure to the
            // caller's callback.
            @Override
            public void onError(final int title, final int message, final int status, final LoginV2Response response)
            {
                // do nothing
            }

            @Override
            public void onError(final int statusCode, final Exception e, String errorMessage)
            {
                // The base handling runs first, then the caller's callback receives the same
                // status, exception and message.
                super.onError(statusCode, e, errorMessage);
                if (callback != null)
                {
                    callback.onError(statusCode, e, errorMessage);
                }
            }
        });
    }

    private void fetchUserInfo(@NonNull final Context context, @Nullable final WebServiceCallback callback)
    {
        Webservice.getMe(WebserviceRequests.meRequest(this.getUserId()), new UserInfoCallback()
        {
            @Override
            public void onSuccess(final int statusCode, final Object response)
            {
                super.onSuccess(statusCode, response);
                // On this path the caller's callback hears of success only for a MeResponse. Any
                // other response, or null, leaves it without a call, unlike the profile step in
                // loginV2.
                if (response instanceof MeResponse)
                {
                    MeResponseHandler.getInstance().processMeResponse((MeResponse)response);
                    ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse) response);
                    ApplicationStatus.getInstance().getProjectConfiguration().updateUi(context);
                    if (callback != null)
                    {
                        callback.onSuccess(statusCode, response);
                    }
                }
            }

            @Override
            public void onError(final int statusCode, final Exception e, String errorMessage)
            {
                super.onError(statusCode, e, errorMessage);
                if (callback != null)
                {
                    callback.onError(statusCode, e, errorMessage);
                }
            }
        });
    }

    /**
     * Whatever this returns is sent with every profile request, from both loginV2 and
     * fetchUserInfo.
     */
    public Long getUserId()
    {
        // no user id by default; subclasses may override
        return null;
    }
}
