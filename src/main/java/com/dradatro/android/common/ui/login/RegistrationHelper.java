package com.dradatro.android.common.ui.login;

import android.app.Activity;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.MeResponseHandler;
import com.dradatro.android.common.util.net.UserInfoCallback;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.io.File;

/**
 * Registers a user and stores the id, uidt, token and credentials. Starts the avatar upload if an
 * avatar was chosen, then fetches the me info. The listener gets onFinished only after the user
 * was updated, or onError with the webservice error code.
 */
public class RegistrationHelper
{
    /**
     * interface that gets notified when registration was finished successfully or failed with an error.
     */
    public static interface RegistrationListener
    {
        public void onFinished();
        public void onError(int errorId);
    }

    private Activity activity;
    /**
     * Resolved once, when the helper is constructed.
     */
    final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    private RegisterUserRequest registerRequest;
    private RegistrationListener listener;
    
    /**
     * set avatarPath if user has selected an avatar image.
     */
    private String avatarPath;

    /**
     * @param activity is used to show an error dialog in case of an error.
     * Pass null as argument if you do not want to show dialogs.
     */
    public RegistrationHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * the registeruser request. must be set.
     * 
     * @param registerRequest
     */
    public void setRegisterUserRequest(RegisterUserRequest registerRequest)
    {
        this.registerRequest = registerRequest;
    }
    
    public void setAvatarPath(String path)
    {
        this.avatarPath = path;
    }
    
    /**
     * @param listener will be notified when registration was successful or failed
     */
    public void setListener(RegistrationListener listener)
    {
        this.listener = listener;
    }

    public void registerUser()
    {
        // registerUser needs setRegisterUserRequest first. Its email and password are saved again
        // after a successful registration.
        if (registerRequest == null)
            throw new IllegalArgumentException("registerUserRequest must not be null!");

        Webservice.registerUser(WebserviceRequests.registerUser(registerRequest),
                new WebServiceCallback()
        {
            @Override
            public void onSuccess(int statusCode, final Object data)
            {
                // Any other payload is dropped without notifying the listener.
                if (data instanceof RegisterUserResponse)
                {
                    RegisterUserResponse response = (RegisterUserResponse) data;

                    user.id.set(Long.valueOf(response.getUserId().longValue()));
                    user.uidt.set(response.getUidt());
                    String token = response.getAccessToken();
                    ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(token);
                    // The token is set on Webservice before the me and avatar requests below are
                    // issued.
                    Webservice.setSessionToken(token);

                    //set login type depending on if fb token is available 
                    final String fbToken = FacebookSessionManager.getInstance(activity).getToken();
                    // loginType 2 when a non-empty facebook token exists, otherwise 1.
                    if (fbToken != null && !fbToken.equalsIgnoreCase(""))
                    {
                        user.loginType.set(2);
                        user.fbAccessToken.set(fbToken);
                        user.fbAccessTokenExpirationTime.set(FacebookSessionManager.getInstance(activity).getTokenExpiration());
                    } else
                    {
                        user.loginType.set(1);
                    }

                    //save credentials in user settings
                    saveCredentialsAndFetchMe();
                }
            }

            @Override
            public void onError(final int errorCode, Exception ex, String errorMsg)
            {
                // The listener is called on the callback thread. The dialog itself is posted to
                // the UI thread.
                if (listener != null)
                    listener.onError(errorCode);
                
                // A null activity means errors are only reported to the listener.
                if (activity != null && !activity.isFinishing())
                {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            //check error code
                            switch (errorCode) {
                            //network error / no network or timeout
                            case -500:
                                DialogUtils.showDialog(activity, DialogUtils.createDialog(activity,
                                        AppResources.StringIds.error_registration_failed_title,
                                        AppResources.StringIds.network_error,
                                        AppResources.StringIds.ok
                                        ));
                                break;

                            //user exists
                            case 460:
                                DialogUtils.showDialog(activity, DialogUtils.createDialog(activity,
                                        AppResources.StringIds.error_registration_failed_title,
                                        AppResources.StringIds.user_already_exists,
                                        AppResources.StringIds.ok
                                        ));
                                break;

                            //network error / server fail
                            default:
                                DialogUtils.showDialog(activity, DialogUtils.createDialog(activity,
                                        AppResources.StringIds.error_registration_failed_title,
                                        AppResources.StringIds.network_error_server,
                                        AppResources.StringIds.ok
                                        ));
                                break; 
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the avatar image caches - the disk cache will be cleared first, then the memory cache.
     */
    private void clearAvatarCache()
    {
        //clear disk cache first
        DiskCacheUtils.removeFromCache(user.avatarUrl.get(), ImageLoader.getInstance().getDiskCache());

        //clear memory cache
        MemoryCacheUtils.removeFromCache(user.avatarUrl.get(), ImageLoader.getInstance().getMemoryCache());
    }
    
    /**
     * saves the emailAddress and the plain password in the Usersettings.
     * Also fetches the me info from the web service.
     */
    private void saveCredentialsAndFetchMe()
    {
        user.email.set(registerRequest.getEmail());
        user.password.set(registerRequest.getPassword());
        // the stored login, as a login sets it up, for the calls that log in first (e.g. the session upload)
        if (user.isFacebookLogin())
        {
            Webservice.setFbLoginRequest(WebserviceRequests.loginFacebookUser(user.fbAccessToken.get()));
        } else
        {
            Webservice.setRtLoginRequest(WebserviceRequests.loginUser(user.email.get(), user.password.get()));
        }
        
        //if the user has selected an avatar image, set filename and reset cache
        if (avatarPath != null)
        {
            //prevent adding avatar if not available
            File avatarFile = new File(avatarPath);
            // A path that does not exist is skipped entirely: no URL change, no upload.
            if(avatarFile.exists())
            {
                user.avatarUrl.set("file:///" + avatarPath);
                // Must follow the set above, because clearAvatarCache removes entries under the
                // current user.avatarUrl.
                clearAvatarCache();
                
                //upload avatar immediately
                uploadAvatar(avatarFile);
            }
        }
        
        Webservice.getMe(WebserviceRequests.meRequest(0L), new UserInfoCallback()

        {
            @Override
            public void onSuccess(int statusCode, final Object responseObject)
            {
                if (responseObject instanceof MeResponse)
                {
                    // The response goes to MeResponseHandler first, then to the project
                    // configuration.
                    MeResponseHandler.getInstance().processMeResponse((MeResponse) responseObject);
                    
                    ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse)responseObject);
                }

                super.onSuccess(statusCode, responseObject);
            }

            @Override
            protected void onUserUpdated()
            {
                super.onUserUpdated();
                // onFinished is reported from here, not from onSuccess.
                if (listener != null)
                    listener.onFinished();
            }
        });
    }
    
    private void uploadAvatar(File file)
    {
        Webservice.uploadAvatar(user.id.get(), WebserviceRequests.uploadAvatar(file), new WebServiceCallback()
        {
            @Override
            public void onSuccess(int statusCode, Object responseObject)
            {
                if (responseObject != null && responseObject instanceof UploadAvatarResponse)
                {
                    UploadAvatarResponse response = (UploadAvatarResponse) responseObject;
                    if (response.getAvatarUrl() != null)
                    {
                        user.avatarUrl.set(response.getAvatarUrl());
                    }
                }
            }
            
            @Override
            public void onError(int statusCode, Exception exception, String response)
            {
            }
        });
    }
}
