/*
 * Posts an activity to Facebook through the app's web service once the user has a valid Facebook
 * session with the publish_actions permission. share picks one of three paths: post at once, ask
 * for the permission first, or log in through the share base and then ask. A granted permission
 * stores the new access token and expiry in the user settings before posting. A refusal reports a
 * share failure to the share base. One shared instance keeps the FacebookApp it was created with.
 */
package com.dradatro.android.common.social;

import android.app.Activity;
import android.content.Context;

import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostActivityRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.util.SocialShareBase;
import com.dradatro.android.common.util.SocialShareBase.ShareErrorHandler;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

public class FacebookPoster
{
    private FacebookApp facebookApp;
    private static FacebookPoster instance;

    private FacebookPoster(Context context)
    {
        facebookApp = FacebookSessionManager.getFacebookApp(context);
    }

    /**
     * Lazily creates the single instance; the context is used only on the first call and ignored
     * after that.
     */
    public static FacebookPoster getInstance(Context context)
    {
        if (instance == null)
            instance = new FacebookPoster(context);

        return instance;
    }

    /**
     * Sends the post with the current Facebook token; the outcome goes to the given callback.
     */
    private void executeRequest(Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> data,
                                WebServiceCallback webServiceCallback)
    {
        Webservice.postSocialMediaActivity(facebookApp.getToken(), data, webServiceCallback);
    }

    /**
     * Static and independent of any instance: switches on the automatic Facebook sharing setting.
     */
    public static void enableAutoShare()
    {
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoShareFacebook.set(true);
    }

    public void share(final Activity activity,
                      final SocialShareBase shareBase,
                      final Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> request,
                      final ShareErrorHandler errorHandler)
    {
        if (facebookApp.hasValidSession(activity))
        {
            if (facebookApp.hasPermission("publish_actions"))
            {
                postWithProgress(shareBase, request, errorHandler);
            }
            else
            {
                requestPublishPermission(activity, shareBase, request, errorHandler);
            }
        }
        else
        {
            // we need to log in to facebook
            shareBase.shareOnFacebook(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs once the share base has logged the user in, then asks for publishing
                    // rights the same way as for a logged-in user who lacks them.
                    requestPublishPermission(activity, shareBase, request, errorHandler);
                }
            });
        }
    }

    private void requestPublishPermission(final Activity activity,
                                          final SocialShareBase shareBase,
                                          final Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> request,
                                          final ShareErrorHandler errorHandler)
    {
        facebookApp.requestExtendedPermission(activity, "publish_actions", false, new FacebookLoginListener()
        {

            @Override
            public void onLoginSucceeded(String accessToken, long accessTokenExpirationTime)
            {
                // The granted token and its expiry are written to the user settings before the
                // post is sent.
                User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
                user.fbAccessToken.set(accessToken);
                user.fbAccessTokenExpirationTime.set(accessTokenExpirationTime);

                postWithProgress(shareBase, request, errorHandler);
            }

            @Override
            public void onLoginFailed(boolean loginCanceled, Exception exception)
            {
                // 8: share type id used for Facebook
                shareBase.onShareFailure(8, activity.getString(AppResources.StringIds.sharing_permission_not_granted));
            }
        });
    }

    /**
     * Reports progress for share type 8, then sends the post. The error handler is passed on as
     * the web service callback, which compiles only because ShareErrorHandler is a
     * WebServiceCallback.
     */
    public void postWithProgress(SocialShareBase shareBase, Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> postData,
                                 ShareErrorHandler errorHandler)
    {
        shareBase.onShareProgress(8);
        executeRequest(postData, errorHandler);
    }
}
