/*
 * Runs sign-in and sign-up for one Activity over four routes: Google, Facebook, the
 * DocomoAuthActivity screen and email with password. Each start method checks the network, shows
 * progress through LoginViewCallback and hands off to a provider or to Webservice. Results come
 * back through anonymous callbacks that write into the shared User object and report through
 * notifyLoginComplete or notifyLoginType. They then run either onPostLogin, which fetches "me" and
 * then starts PostLoginFlowHelper and finishes the activity, or onRegistrationSucceeded. The
 * Facebook, registration and DocomoAuthActivity flows resume only when the host forwards
 * onActivityResult, and Google login after a permission request resumes only through
 * onPermissionGranted.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.WhatsNewConfiguration;
import com.dradatro.android.common.compuware.CompuwareReporter;
import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.common.googleplus.GooglePlusHelper;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.activities.DocomoAuthActivity;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.login.PostLoginFlowHelper;
import com.dradatro.android.common.ui.login.RegistrationHelper;
import com.dradatro.android.common.util.net.LoginCallback;
import com.dradatro.android.common.util.net.UserInfoCallback;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.common.util.tracking.TrackingReporterProvider;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.WebserviceHooks;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import org.apache.http.HttpStatus;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps a reference to the hosting Activity and routes every UI change through it, so an instance
 * serves a single screen and becomes inert once that activity is finishing.
 */
public class LoginRegistrationHelper
{
    private static final String TAG = "LoginRegistrationHelper";
    /**
     * Default for lastScreenShown, which goes to the tracking reporter and onto every
     * RegistrationActivity intent.
     */
    private static final String LOGIN_SCREEN_DIRECT = "0.direct_login";
    /**
     * Intent extra keys put on every RegistrationActivity intent this class builds.
     */
    private static final String LAST_SCREEN_SHOWN = "lastScreenShown";
    private static final String USE_NEW_VERSION = "useNewVersion";
    /**
     * Token type set on a Facebook registration request, and only when the session token is
     * non-empty.
     */
    private static final String TOKEN_TYPE_OAUTH2 = "OAuth2.0";
    /**
     * Request codes checked by the switch in onActivityResult; startRegistration,
     * startRegistrationUpdate and startFacebookRegistration all use REGISTRATION_REQUEST, so
     * RESULT_OK from any of them leads to startPostLoginFlow.
     */
    private static final int REGISTRATION_REQUEST = 0;
    private static final int DOCOMO_AUTH_REQUEST = 101;

    private Activity activity;
    private LoginViewCallback uiCallback;
    private RegistrationRequestListener registrationListener;
    private LoginStateListener loginListener;
    /**
     * Replaced through setLastScreenShown; it should be set before any login or registration
     * starts, because tracking calls and registration intents read it at that moment.
     */
    private String lastScreenShown = LOGIN_SCREEN_DIRECT;
    /**
     * Passed unchanged to PostLoginFlowHelper.startPostLoginFlow.
     */
    private boolean startMainActivityAfterLogin = true;
    /**
     * Sent as the USE_NEW_VERSION extra on every registration intent.
     */
    private boolean useNewVersion = false;

    private GooglePlusHelper googleLoginHelper;
    /**
     * Set by startFacebookLogin and cleared by onActivityResult after that result is forwarded to
     * FacebookSessionManager, so the Facebook session sees activity results only while a Facebook
     * login is marked pending.
     */
    private boolean facebookLoginPending;

    /**
     * The User object held by the settings view model, so the ids, emails, tokens and passwords
     * written by the login callbacks land in that shared object.
     */
    private User user;
    /**
     * Snapshot of user.agbAccepted, taken in the constructor and again when Google authorizes,
     * before a login response can overwrite the user data; the Google, email and
     * DocomoAuthActivity callbacks use it to compute the isAgbPending flag.
     */
    private boolean agbAccepted;

    /**
     * Receives the outcome of googleLoginHelper.connect, which startGoogleLogin calls;
     * onAuthorized carries the login on, and the other callbacks end it.
     */
    GooglePlusHelper.GooglePlusListener googleLoginListener = new GooglePlusHelper.GooglePlusListener()
    {
        @Override
        public void onAuthorized(final String accountName, final String userId, final String accessToken)
        {
            // Refreshes the snapshot before setUserData below replaces the user data with the
            // server's copy.
            agbAccepted = user.agbAccepted.get();

            String birthdayString = null;
            // Only a full birthday is sent with the login request; a partial one is applied after
            // login, and only if the server has none.
            if (googleLoginHelper.hasFullBirthday())
            {
                birthdayString = googleLoginHelper.getBirthday();
            }

            // Server login with the Google user id and access token; the callback below decides
            // whether this was a new account or an existing one.
            Webservice.loginV2(Webservice.LoginV2Provider.Google,
                    WebserviceRequests.loginV2WithBirthday(activity, userId, accessToken, birthdayString),
                    new LoginCallback(Webservice.LoginV2Provider.Google)
            {
                @Override
                public void onSuccess(LoginV2Response returnValue, boolean isNewDradatroUser)
                {
                    user.id.set((long) returnValue.getMe().getId().intValue());
                    // The stored email comes from the Google account name, not from the server
                    // response.
                    user.email.set(accountName);
                    user.setUserData(returnValue.getMe());

                    // Fallback birthday: applied only when the server user has none and Google has
                    // some birthday. It is requested with the current calendar year as argument,
                    // and any result of zero or below is ignored.
                    if (!user.hasBirthday.get() && googleLoginHelper.hasBirthday())
                    {
                        long birthday = googleLoginHelper.getBirthdayMillis(GregorianCalendar.getInstance().get(Calendar.YEAR));
                        if (birthday > 0)
                        {
                            user.setBirthday(birthday);
                        }
                    }

                    // The Google image is used only when the stored avatar URL is null or empty
                    // according to DateUtils2.isEmpty, so an avatar already held by the server
                    // wins.
                    if (user.avatarUrl.get() == null || DateUtils2.isEmpty(user.avatarUrl.get()))
                    {
                        user.avatarUrl.set(googleLoginHelper.getImageUrl());
                    }

                    // Seeds Webservice with email and password credentials when the user holds a
                    // Dradatro token, the same way the constructor does for a stored login.
                    if (user.hasDradatroToken())
                    {
                        Webservice.setRtLoginRequest(WebserviceRequests.loginUser(user.email.get().toString(), user.password.get().toString()));
                    }

                    // isNewUser is passed as false even for new accounts; new and existing
                    // accounts are told apart only by the branch below.
                    notifyLoginComplete(user.loginType.get().intValue(), false, !agbAccepted);

                    // New accounts go to onRegistrationSucceeded and existing ones to onPostLogin.
                    // Progress is not hidden here: both routes either finish the activity or open
                    // the registration screen.
                    if (isNewDradatroUser)
                    {
                        onRegistrationSucceeded();
                    }
                    else
                    {
                        onPostLogin();
                    }
                }

                @Override
                public void onError(int title, int message, int statusCode, LoginV2Response returnValue)
                {
                    // A 401 revokes the Google token and restarts the whole Google login,
                    // including the permission and network checks and a new progress indicator.
                    if (statusCode == HttpStatus.SC_UNAUTHORIZED)
                    {
                        // revoke the token and try again
                        googleLoginHelper.revokeToken();
                        startGoogleLogin();
                    }
                    else if (statusCode == HttpStatus.SC_FORBIDDEN)
                    {
                        // A 403 signals an account conflict. The conflict dialog appears only when
                        // the response names a conflicting user and the account name is known;
                        // otherwise the failure is tracked, progress is hidden and no message is
                        // shown.
                        hideProgress();
                        TrackingReporterProvider.getTrackingReporter().trackLoginFailure(activity, 3);
                        if (returnValue != null && returnValue.getConflictingUser() != null && accountName != null)
                        {
                            showConflictDialogOnUi(
                                    activity.getString(title),
                                    activity.getString(message, accountName),
                                    accountName,
                                    returnValue.getConflictingUser().getConnectedProviders());
                        }
                    }
                    else
                    {
                        // Any other status shows a dialog built from the title and message
                        // resource ids supplied by LoginCallback.
                        hideProgress();
                        showErrorDialog(activity.getString(title), activity.getString(message));
                    }
                }
            });
        }

        // Left empty; the Google login goes on only through onAuthorized.
        @Override
        public void onAccountConnected(String accountName, String accountId)
        {
        }

        @Override
        public void onFailure()
        {
            // A failure without an exception only hides progress and shows no message to the user.
            hideProgress();
        }

        @Override
        public void onError(Exception e)
        {
            hideProgress();
            // The exception text goes straight to the UI callback as the error message.
            showErrorMessage(e.getMessage());
        }

        @Override
        public void onResolutionFailed()
        {
            hideProgress();
        }
    };

    private final FacebookLoginListener facebookLoginListener = new FacebookLoginListener()
    {
        @Override
        public void onLoginSucceeded(String accessToken, long expirationTime)
        {
            // Authorization alone is not enough: the Facebook profile is fetched next, and the
            // flow continues in facebookMeListener.
            FacebookSessionManager.getInstance(activity).requestMe(facebookMeListener);
        }

        @Override
        public void onLoginFailed(boolean cancelled, Exception exception)
        {
            // Cancellation and failure are handled alike: progress is hidden and no message is
            // shown.
            hideProgress();
        }
    };

    private final FacebookApp.MeResponseListener facebookMeListener = new FacebookApp.MeResponseListener()
    {
        @Override
        public void onSuccess(final FacebookMeResponse facebookMeResponse)
        {
            // The email checks only report events. Every case, including a null or invalid email,
            // goes on to checkFacebookUser, and registerWithFacebook later sends users with an
            // empty email to the registration screen instead of registering them directly.
            String email = facebookMeResponse.getEmail();
            if (null == email)
            {
                CompuwareReporter.reportEvents("Login.Facebook.email_empty", new WebserviceHooks.KeyValue("type", "null"));
            }
            else if (email.equals(""))
            {
                CompuwareReporter.reportEvents("Login.Facebook.email_empty", new WebserviceHooks.KeyValue("type", "empty"));
            }
            else if (!DeviceMappings.EmailPatterns.pattern.matcher(email).matches())
            {
                CompuwareReporter.reportEvents("Login.Facebook.email_empty", new WebserviceHooks.KeyValue("type", "invalid"));
            }

            checkFacebookUser(facebookMeResponse);
        }

        @Override
        public void onError(int apiId)
        {
            // Profile fetch errors end the flow silently apart from hiding progress.
            hideProgress();
        }
    };

    /**
     * When a listener is set, registerWithFacebook hands it an incomplete Facebook registration
     * request and avatar path instead of launching RegistrationActivity.
     */
    public interface RegistrationRequestListener
    {
        void onRegistrationRequested(RegisterUserRequest registerUserRequest, String avatarPath);
    }

    /**
     * Notified after the tracking reporter by notifyLoginType and notifyLoginComplete, and only
     * when loginListener is not null.
     */
    public interface LoginStateListener
    {
        void onLoginTypeSet(int loginType);

        void onLoginComplete(int loginType, boolean isNewUser, boolean isAgbPending);
    }

    /**
     * Every call into this callback is posted with runOnUiThread and skipped while the activity is
     * finishing, so implementations always run on the UI thread.
     */
    public interface LoginViewCallback
    {
        void showError(String errorMessage);

        void showWarning(String warningMessage);

        void showProgress();

        void hideProgress();

        void onPasswordReset();
    }

    /**
     * Loads the shared User, takes the AGB snapshot and creates the Google helper. For a user who
     * is already logged in, it seeds Webservice with the stored login, so later requests can
     * re-authenticate without a new sign-in.
     */
    public LoginRegistrationHelper(Activity activity, LoginViewCallback uiCallback)
    {
        this.activity = activity;
        this.uiCallback = uiCallback;

        this.user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        this.agbAccepted = user.agbAccepted.get();

        this.googleLoginHelper = new GooglePlusHelper(activity);

        if (user.isUserLoggedIn())
        {
            // Email and password credentials take priority: a user who is a Dradatro login, or who
            // holds a Dradatro token, gets them even if Facebook is also connected.
            if (user.isDradatroLogin() || user.hasDradatroToken())
            {
                Webservice.setRtLoginRequest(WebserviceRequests.loginUser(user.email.get().toString(), user.password.get().toString()));
            }
            else if (user.isFacebookLogin())
            {
                // Only a pure Facebook login falls back to the stored Facebook access token.
                Webservice.setFbLoginRequest(WebserviceRequests.loginFacebookUser(user.fbAccessToken.get()));
            }
        }
    }

    /**
     * Returns the shared settings User, not a copy, so changes made through it affect the view
     * model.
     */
    public User getUser()
    {
        return user;
    }

    public void setLastScreenShown(String lastScreenShown)
    {
        this.lastScreenShown = lastScreenShown;
    }

    public void setStartMainActivityAfterLogin(boolean startMainActivityAfterLogin)
    {
        this.startMainActivityAfterLogin = startMainActivityAfterLogin;
    }

    public void setRegistrationListener(RegistrationRequestListener listener)
    {
        registrationListener = listener;
    }

    /**
     * The network is checked first, then the permission. Without the permission it only asks for
     * it and returns; the login resumes when the host calls onPermissionGranted.
     */
    public void startGoogleLogin()
    {
        Log.d(TAG, "startGoogleLogin");

        PermissionHelper permissionHelper = ApplicationStatus.getInstance().getProjectConfiguration().getPermissionHelper();
        // Permission code 4 is used for both the check and the request below.
        boolean canStartGooglePlusLogin = permissionHelper.hasPermission(activity, 4);

        if (CommonUtils.isNetworkAvailable(activity))
        {
            if (!canStartGooglePlusLogin)
            {
                permissionHelper.requestPermission(activity, 4, false);
            }
            else
            {
                showProgress();
                googleLoginHelper.connect(googleLoginListener);
            }
        }
        else
        {
            showErrorMessage(activity.getString(R.string.no_network));
        }
    }

    public void startFacebookLogin()
    {
        Log.d(TAG, "startFacebookLogin");

        // Set before authorize so the next onActivityResult forwards its result to
        // FacebookSessionManager.
        facebookLoginPending = true;
        if (CommonUtils.isNetworkAvailable(activity))
        {
            showProgress();
            FacebookSessionManager.getInstance(activity).authorize(activity, facebookLoginListener);
        }
        else
        {
            showErrorMessage(activity.getString(R.string.no_network));
        }
    }

    /**
     * Opens DocomoAuthActivity for a result; the outcome arrives in onActivityResult under
     * DOCOMO_AUTH_REQUEST. The 401 handler in loginWithDocomo also calls this to authenticate
     * again.
     */
    public void startDocomoLogin()
    {
        Log.d(TAG, "startDocomoLogin");

        if (CommonUtils.isNetworkAvailable(activity))
        {
            showProgress();
            Intent docomoIntent = new Intent(activity, DocomoAuthActivity.class);
            activity.startActivityForResult(docomoIntent, DOCOMO_AUTH_REQUEST);
        }
        else
        {
            showErrorMessage(activity.getString(R.string.no_network));
        }
    }

    public void startDradatroLogin(final String email, final String password)
    {
        Log.d(TAG, "startDradatroLogin");

        if (CommonUtils.isNetworkAvailable(activity))
        {
            showProgress();
            // Progress is shown here; loginWithDradatroAccount hides it only on error, because
            // success leads to onPostLogin.
            loginWithDradatroAccount(email, password);
        }
        else
        {
            showErrorMessage(activity.getString(R.string.no_network));
        }
    }

    /**
     * On success the confirmation text goes through the error-message channel, followed by
     * onPasswordReset. Any error, whatever its cause, is reported as an email that was not found.
     */
    public void resetPassword(String email)
    {
        Log.d(TAG, "resetPassword");

        if (CommonUtils.isNetworkAvailable(activity))
        {
            showProgress();

            Webservice.resetPassword(WebserviceRequests.resetPassword(email), new WebServiceCallback()
            {
                @Override
                public void onSuccess(int code, Object returnValue)
                {
                    hideProgress();
                    showErrorMessage(activity.getString(R.string.forgot_password_email_successful));
                    onPasswordResetSent();
                }

                @Override
                public void onError(int code, Exception e, String message)
                {
                    hideProgress();
                    showErrorMessage(activity.getString(R.string.forgot_password_email_not_found));
                }
            });
        }
        else
        {
            showErrorMessage(activity.getString(R.string.no_network));
        }
    }

    /**
     * No progress is shown here. A RESULT_OK from the registration screen reaches
     * startPostLoginFlow through onActivityResult.
     */
    public void startRegistration()
    {
        Log.d(TAG, "startRegistration");

        if (CommonUtils.isNetworkAvailable(activity))
        {
            Intent registrationIntent = new Intent(activity, RegistrationActivity.class);
            registrationIntent.putExtra(LAST_SCREEN_SHOWN, lastScreenShown);
            registrationIntent.putExtra(USE_NEW_VERSION, useNewVersion);
            activity.startActivityForResult(registrationIntent, REGISTRATION_REQUEST);
        }
        else
        {
            showErrorMessage(activity.getString(R.string.no_network));
        }
    }

    /**
     * Finishes the hosting activity right after starting the flow; after this, every UI wrapper in
     * this class becomes a no-op because it checks isFinishing.
     */
    public void startPostLoginFlow()
    {
        Log.d(TAG, "startPostLoginFlowHelper");

        final PostLoginFlowHelper postLoginFlowHelper = new PostLoginFlowHelper(activity);
        postLoginFlowHelper.startPostLoginFlow(startMainActivityAfterLogin);
        activity.finish();
    }

    /**
     * Marks the next screen as the first view after login, then requests the user's own data. The
     * post-login flow starts only from onUserUpdated, so it waits for that request to succeed.
     */
    private void onPostLogin()
    {
        Log.d(TAG, "onPostLogin");
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(true);
        Webservice.getMe(WebserviceRequests.meRequest(0L), new UserInfoCallback()
        {
            @Override
            public void onSuccess(int code, Object returnValue)
            {
                // The response goes to MeResponseHandler and the project configuration before the
                // base class is called, and the UI is refreshed in between.
                if (returnValue instanceof MeResponse)
                {
                    MeResponseHandler.getInstance().processMeResponse((MeResponse) returnValue);
                    ApplicationStatus.getInstance().getProjectConfiguration().handleUsersMeResponse((MeResponse) returnValue);
                    ApplicationStatus.getInstance().getProjectConfiguration().updateUi(activity);
                }

                // The base class is called for every return value, including one that is not a
                // MeResponse.
                super.onSuccess(code, returnValue);
            }

            @Override
            protected void onUserUpdated()
            {
                super.onUserUpdated();

                // This is the only place in onPostLogin that leaves the login screen, by way of
                // startPostLoginFlow and activity.finish.
                startPostLoginFlow();
            }
        });
    }

    /**
     * When the app start configuration lists at least one feature name, the post-login flow starts
     * at once. A null or empty list instead opens RegistrationActivity in update-only mode and
     * hides progress.
     */
    private void onRegistrationSucceeded()
    {
        Log.d(TAG, "onRegistrationSucceeded");
        notifyLoginType(user.loginType.get());
        final WhatsNewConfiguration appStartConfiguration = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
        if (appStartConfiguration.getFeatureNames() != null && appStartConfiguration.getFeatureNames().size() != 0)
        {
            startPostLoginFlow();
        }
        else
        {
            startRegistrationUpdate();
            hideProgress();
        }
    }

    /**
     * Tracks first, then tells the optional listener; lastScreenShown is sent along to tracking.
     */
    protected void notifyLoginComplete(int loginType, boolean isNewUser, boolean isAgbPending)
    {
        TrackingReporterProvider.getTrackingReporter().trackLoginComplete(activity, loginType, isNewUser, lastScreenShown, isAgbPending);

        if (loginListener != null)
        {
            loginListener.onLoginComplete(loginType, isNewUser, isAgbPending);
        }
    }

    /**
     * Same order as notifyLoginComplete: tracking first, then the optional listener.
     */
    protected void notifyLoginType(int loginType)
    {
        TrackingReporterProvider.getTrackingReporter().trackLoginType(activity, loginType, lastScreenShown);

        if (loginListener != null)
        {
            loginListener.onLoginTypeSet(loginType);
        }
    }

    /**
     * Sets the "updateOnly" flag and uses REGISTRATION_REQUEST, so RESULT_OK from this screen also
     * continues into startPostLoginFlow.
     */
    private void startRegistrationUpdate()
    {
        Intent registrationIntent = new Intent(activity, RegistrationActivity.class);
        registrationIntent.putExtra("updateOnly", true);
        registrationIntent.putExtra(LAST_SCREEN_SHOWN, lastScreenShown);
        registrationIntent.putExtra(USE_NEW_VERSION, useNewVersion);
        activity.startActivityForResult(registrationIntent, REGISTRATION_REQUEST);
    }

    /**
     * The RegisterUserRequest is placed in the intent directly, which putExtra accepts only for
     * Serializable or Parcelable types. The "avatarUrl" extra receives whatever
     * registerWithFacebook passes, a cache file path or null.
     */
    private void startFacebookRegistration(final RegisterUserRequest registerUserRequest, final String avatarUrl)
    {
        Intent registrationIntent = new Intent(activity, RegistrationActivity.class);
        registrationIntent.putExtra(LAST_SCREEN_SHOWN, lastScreenShown);
        registrationIntent.putExtra("facebookRequest", registerUserRequest);
        registrationIntent.putExtra("avatarUrl", avatarUrl);
        registrationIntent.putExtra(USE_NEW_VERSION, useNewVersion);
        activity.startActivityForResult(registrationIntent, REGISTRATION_REQUEST);
    }

    /**
     * Logs out of Facebook and resets the stored Facebook token and expiry first, so the User does
     * not keep a Facebook session alongside the email login.
     */
    private void loginWithDradatroAccount(final String email, final String password)
    {
        FacebookSessionManager.getInstance(activity).logout();

        user.fbAccessToken.restoreDefaultValue(true);
        user.fbAccessTokenExpirationTime.restoreDefaultValue(true);

        LoginCallback callback = new LoginCallback(Webservice.LoginV2Provider.Dradatro)
        {
            @Override
            public void onSuccess(LoginV2Response returnValue, boolean isNewDradatroUser)
            {
                // Email and password are stored only after the server accepts them.
                user.email.set(email);
                user.password.set(password);

                // Unlike the Google path, onPostLogin is started before notifyLoginComplete here,
                // and isAgbPending uses the snapshot taken when the helper was built.
                onPostLogin();
                notifyLoginComplete(user.loginType.get().intValue(), false, !agbAccepted);
            }

            @Override
            public void onError(int title, int message, int statusCode, LoginV2Response returnValue)
            {
                hideProgress();

                // A 403 message is formatted with the entered email; other errors use the message
                // resource alone.
                if (statusCode == HttpStatus.SC_FORBIDDEN)
                {
                    showErrorMessage(activity.getString(message, email));
                }
                else
                {
                    showErrorMessage(activity.getString(message));
                }
            }
        };
        // Email login request with no Facebook request; loginWithFacebook uses the opposite
        // pairing.
        Webservice.loginUser(WebserviceRequests.loginUser(email, password), null, callback);
    }

    /**
     * Needs a profile and non-empty access and refresh tokens, and shows the unreachable error
     * otherwise. The login request carries the profile id and the refresh token; the access token
     * is only checked for presence.
     */
    private void loginWithDocomo(final DocomoAuthActivity.DocomoProfile docomoProfile, final String docomoAccessToken, final String docomoRefreshToken)
    {
        if (docomoProfile != null && !TextUtils.isEmpty(docomoAccessToken) && !TextUtils.isEmpty(docomoRefreshToken))
        {
            showProgress();
            Webservice.loginV2(Webservice.LoginV2Provider.Docomo,
                    WebserviceRequests.loginV2(activity, docomoProfile.getId(), docomoRefreshToken),
                    new LoginCallback(Webservice.LoginV2Provider.Docomo)
            {
                @Override
                public void onSuccess(LoginV2Response returnValue, boolean isNewDradatroUser)
                {
                    // The server id is stored through longValue.
                    user.id.set(returnValue.getMe().getId().longValue());
                    // Marks the user as connected to this provider before setUserData applies the
                    // server copy.
                    user.isDocomoConnected.set(true);
                    user.setUserData(returnValue.getMe());
                    // Re-login credentials for Webservice are built from the profile id and the
                    // refresh token rather than from an email and password.
                    Webservice.setRtLoginRequest(WebserviceRequests.loginUser(docomoProfile.getId(), docomoRefreshToken));

                    // Completion is reported before branching, as in the Google path; unlike that
                    // path, progress is hidden after either branch.
                    notifyLoginComplete(user.loginType.get().intValue(), false, !agbAccepted);
                    if (isNewDradatroUser)
                    {
                        onRegistrationSucceeded();
                    }
                    else
                    {
                        onPostLogin();
                    }
                    hideProgress();
                }

                @Override
                public void onError(int title, int message, int statusCode, LoginV2Response returnValue)
                {
                    // A 401 reopens DocomoAuthActivity to get fresh tokens.
                    if (statusCode == HttpStatus.SC_UNAUTHORIZED)
                    {
                        // re-authenticate with docomo
                        startDocomoLogin();
                    }
                    else if (statusCode == HttpStatus.SC_FORBIDDEN)
                    {
                        // A 403 is a conflict. The dialog uses the profile email, and the failure
                        // is tracked with code 5.
                        hideProgress();
                        TrackingReporterProvider.getTrackingReporter()
                                .trackLoginFailure(activity, 5);
                        if (returnValue != null && returnValue.getConflictingUser() != null && docomoProfile != null)
                        {
                            showConflictDialogOnUi(
                                    activity.getString(title),
                                    activity.getString(message, docomoProfile.getEmail()),
                                    docomoProfile.getEmail(),
                                    returnValue.getConflictingUser().getConnectedProviders());
                        }
                    }
                    else
                    {
                        // Any other status shows a generic dialog from the supplied title and
                        // message resources.
                        hideProgress();
                        showErrorDialog(activity.getString(title), activity.getString(message));
                    }
                }
            });
        }
        else
        {
            showDocomoUnreachableError();
            hideProgress();
        }
    }

    /**
     * Forwards the result to the Facebook session if a Facebook login is pending and always to the
     * Google helper, then handles its own two request codes; any other request code is ignored by
     * the switch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult");

        if (facebookLoginPending)
        {
            FacebookSessionManager.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
            facebookLoginPending = false;
        }

        if (googleLoginHelper != null)
        {
            googleLoginHelper.handleActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode)
        {
            case REGISTRATION_REQUEST:
                if (resultCode == Activity.RESULT_OK)
                {
                    startPostLoginFlow();
                }
                break;
            case DOCOMO_AUTH_REQUEST:
                // Result code 2 hides progress and shows the unreachable-provider dialog; this
                // branch expects data to be non-null.
                if (resultCode == 2)
                {
                    hideProgress();
                    data.getIntExtra("errorCode", -1);
                    data.getStringExtra("errorMessage");
                    showDocomoUnreachableError();
                }
                else if (resultCode == DocomoAuthActivity.RESULT_AUTHORIZED)
                {
                    // An authorized result must carry data; a missing profile or token is caught
                    // by loginWithDocomo, which then shows the unreachable error.
                    final DocomoAuthActivity.DocomoProfile docomoProfile = (DocomoAuthActivity.DocomoProfile) data.getSerializableExtra("docomoProfile");
                    final String accessToken = data.getStringExtra("accessToken");
                    final String refreshToken = data.getStringExtra("refreshToken");
                    loginWithDocomo(docomoProfile, accessToken, refreshToken);
                }
                else if (resultCode == 3)
                {
                    // Result code 3 only hides progress.
                    hideProgress();
                }
                break;
        }
    }

    /**
     * The request code is ignored and Google login always restarts, so the host should call this
     * only for the permission requested in startGoogleLogin.
     */
    public void onPermissionGranted(final int requestCode)
    {
        startGoogleLogin();
    }

    /**
     * Asks the server whether this Facebook id already has an account, passing no email. A true
     * result logs in; a null response, a null flag or false all lead to registration.
     */
    private void checkFacebookUser(final FacebookMeResponse facebookMeResponse)
    {
        Log.d(TAG, "loginOrRegisterFacebookUser::Webservice.checkUserExists::facebookMeResponse.getId == " + facebookMeResponse.getId());

        Webservice.checkUserExists(WebserviceRequests
                .checkUserExist(null, facebookMeResponse.getId().longValue()), new WebServiceCallback()
        {
            @Override
            public void onSuccess(int code, Object returnValue)
            {
                final CheckUserExistResponse checkUserExistResponse = (CheckUserExistResponse) returnValue;
                if (checkUserExistResponse != null && checkUserExistResponse.getExists() != null && checkUserExistResponse.getExists())
                {
                    loginWithFacebook(facebookMeResponse);
                }
                else
                {
                    registerWithFacebook(facebookMeResponse);
                }
            }

            @Override
            public void onError(int code, Exception e, String message)
            {
                // Any failure of the existence check is shown as a network error.
                hideProgress();
                showErrorMessage(activity.getString(R.string.network_error));
            }
        });
    }

    /**
     * Logs in with the current Facebook session token. On success it stores that token, its expiry
     * and the profile email, and reads user.agbAccepted live instead of the snapshot field.
     */
    private void loginWithFacebook(final FacebookMeResponse facebookMeResponse)
    {
        LoginCallback callback = new LoginCallback(Webservice.LoginV2Provider.Facebook)
        {
            @Override
            public void onSuccess(LoginV2Response returnValue, boolean isNewDradatroUser)
            {
                user.fbAccessToken.set(FacebookSessionManager.getInstance(activity).getToken());
                user.fbAccessTokenExpirationTime.set(FacebookSessionManager.getInstance(activity).getTokenExpiration());
                user.email.set(facebookMeResponse.getEmail());
                notifyLoginComplete(user.loginType.get().intValue(), false, !user.agbAccepted.get());
                // Completion is reported before onPostLogin leaves the screen.
                onPostLogin();
            }

            @Override
            public void onError(int title, int message, int statusCode, LoginV2Response returnValue)
            {
                hideProgress();

                // A 403 message is formatted with the Facebook email; other errors use the message
                // resource alone.
                if (statusCode == HttpStatus.SC_FORBIDDEN)
                {
                    showErrorDialog(activity.getString(title), activity.getString(message, facebookMeResponse.getEmail()));
                }
                else
                {
                    showErrorDialog(activity.getString(title), activity.getString(message));
                }
            }
        };
        // No email request is passed; only the Facebook request carries credentials.
        Webservice.loginUser(null, WebserviceRequests.loginFacebookUser(FacebookSessionManager.getInstance(activity).getToken()), callback);
    }

    /**
     * Builds a registration request from the Facebook profile, then loads the profile picture.
     * Whether the picture load succeeds, fails or is cancelled, the registration goes on: either
     * directly through RegistrationHelper or through the registration screen.
     */
    private void registerWithFacebook(final FacebookMeResponse facebookMeResponse)
    {
        final RegisterUserRequest registerUserRequest = new RegisterUserRequest();

        // A null profile ends the flow with only progress hidden.
        if (facebookMeResponse == null)
        {
            hideProgress();
        }
        else
        {
            // Maps "male" to "M" and "female" to "F". A null gender also becomes "M", while any
            // other string leaves the gender empty.
            String genderFacebook = "";
            if (facebookMeResponse.getGender() != null)
            {
                if (facebookMeResponse.getGender().equals("male"))
                {
                    genderFacebook = "M";
                }
                else if (facebookMeResponse.getGender().equals("female"))
                {
                    genderFacebook = "F";
                }
            }
            else
            {
                genderFacebook = "M";
            }

            final String countryCode = CommonUtils.getCountryCode(activity);
            final UserData userData = new UserData();
            userData.setFirstName(facebookMeResponse.getFirstName());
            userData.setLastName(facebookMeResponse.getLastName());
            userData.setGender(genderFacebook);

            if (facebookMeResponse.getBirthday() != null)
            {
                // Adds the default zone's offset at that instant to the birthday millis. For a
                // zone two hours ahead of UTC, the offset is 7,200,000 ms, so the stored value
                // moves two hours later.
                int offset = TimeZone.getDefault().getOffset(facebookMeResponse.getBirthday().getTimeInMillis());
                long birthday = facebookMeResponse.getBirthday().getTimeInMillis() + offset;
                userData.setBirthday(birthday);
            }

            userData.setLocale(Locale.getDefault().toString());
            userData.setCountryCode(countryCode);
            // The unit byte is 1 when RegistrationActivity.usesImperialUnits is true for the
            // country code and 0 otherwise.
            userData.setUnit((byte) ((RegistrationActivity.usesImperialUnits(countryCode)) ? 1 : 0));
            // AGB acceptance always starts as false on a Facebook registration.
            userData.setAgbAccepted(false);

            // The token type and access token are set only for a non-null, non-empty session
            // token; otherwise the request carries neither.
            if (FacebookSessionManager.getInstance(activity).getToken() != null
                    && !FacebookSessionManager.getInstance(activity).getToken().equals(""))
            {
                registerUserRequest.setTokenType(TOKEN_TYPE_OAUTH2);
                registerUserRequest.setAccessToken(FacebookSessionManager.getInstance(activity).getToken());
            }

            registerUserRequest.setUserData(userData);

            // The listener is attached before registerUser can run. Finishing leads to
            // onRegistrationSucceeded, and an error only hides progress.
            final RegistrationHelper registrationHelper = new RegistrationHelper(activity);
            registrationHelper.setListener(new RegistrationHelper.RegistrationListener()
            {
                @Override
                public void onFinished()
                {
                    onRegistrationSucceeded();
                }

                @Override
                public void onError(int errorMessageId)
                {
                    hideProgress();
                }
            });

            // The image load is started from the UI thread; the listener methods below decide how
            // registration continues.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Requests the profile picture for this Facebook id at 800 by 800.
                    ImageLoader.getInstance().loadImage(String.format("http://graph.facebook.com/%s/picture?width=800&height=800", facebookMeResponse.getId()),
                            new ImageLoadingListener()
                            {
                                @Override
                                public void onLoadingStarted(String s, View view)
                                {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason)
                                {
                                    // A failed load registers without an avatar.
                                    onAvatarReady(null);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap)
                                {
                                    // RegistrationHelper takes a file path, so the disk-cache file
                                    // of the loaded URL is used. If no cache file exists, the path
                                    // is null.
                                    final File cacheFile = DiskCacheUtils.findInCache(s, ImageLoader.getInstance().getDiskCache());
                                    onAvatarReady((cacheFile != null && cacheFile.exists()) ? cacheFile.getAbsolutePath() : null);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view)
                                {
                                    // A cancelled load also goes on without an avatar.
                                    onAvatarReady(null);
                                }

                                // Direct registration needs both a non-empty email and a birthday.
                                // Otherwise progress is hidden, whatever fields are present are
                                // copied into the request, and the user completes the rest on the
                                // registration screen.
                                private void onAvatarReady(String avatarPath)
                                {
                                    if (!TextUtils.isEmpty(facebookMeResponse.getEmail()) && facebookMeResponse.getBirthday() != null)
                                    {
                                        registrationHelper.setAvatarPath(avatarPath);
                                        registerUserRequest.setEmail(facebookMeResponse.getEmail());
                                        registrationHelper.setRegisterUserRequest(registerUserRequest);
                                        registrationHelper.registerUser();
                                    }
                                    else
                                    {
                                        hideProgress();
                                        if (!TextUtils.isEmpty(facebookMeResponse.getEmail()))
                                        {
                                            registerUserRequest.setEmail(facebookMeResponse.getEmail());
                                        }
                                        if (facebookMeResponse.getBirthday() != null)
                                        {
                                            // In this branch the birthday is the plain
                                            // getTimeInMillis value, replacing the zone-adjusted
                                            // one set earlier.
                                            registerUserRequest.getUserData().setBirthday(facebookMeResponse.getBirthday().getTimeInMillis());
                                        }

                                        // A registered RegistrationRequestListener takes priority
                                        // over launching RegistrationActivity.
                                        if (registrationListener != null)
                                        {
                                            registrationListener.onRegistrationRequested(registerUserRequest, avatarPath);
                                        }
                                        else
                                        {
                                            startFacebookRegistration(registerUserRequest, avatarPath);
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Shared by the 2 result code, the authorized result with missing tokens and any call to
     * loginWithDocomo without them.
     */
    private void showDocomoUnreachableError()
    {
        showErrorDialog(activity.getString(R.string.docomo_connect_error_docomo_unreachable_title), activity.getString(R.string.docomo_connect_error_docomo_unreachable_message));
    }

    /**
     * Posts to the UI thread and builds the dialog only while the activity is not finishing, so it
     * can be called from any webservice callback.
     */
    private void showErrorDialog(final String title, final String message)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity != null && !activity.isFinishing())
                {
                    showAlertDialog(title, message);
                }
            }
        });
    }

    /**
     * The OK handler does nothing; the click still dismisses the dialog, as AlertDialog buttons do
     * by default.
     */
    private void showAlertDialog(String title, String message)
    {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // nothing to do here
                    }
                })
                .show();
    }

    /**
     * Same thread and isFinishing guard as showErrorDialog.
     */
    private void showConflictDialogOnUi(final String title, final String msg, final String email, final String[] connectedProviders)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity != null && !activity.isFinishing())
                {
                    showConflictDialog(title, msg, email, connectedProviders);
                }
            }
        });
    }

    /**
     * Exactly one provider named "facebook", compared without case, gives a Facebook sign-in
     * button that starts Facebook login. Any other list gives the generic login label, which
     * passes the email to showWarning. For example, ["Facebook"] gives the Facebook button, while
     * ["facebook", "google"] gives the generic one. connectedProviders must not be null.
     */
    private void showConflictDialog(final String title, final String msg, final String email, final String[] connectedProviders)
    {
        int loginId = R.string.login;

        if (connectedProviders.length == 1 && connectedProviders[0].equalsIgnoreCase("facebook"))
        {
            loginId = R.string.sign_in_with_facebook;
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(loginId, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (connectedProviders.length == 1 && connectedProviders[0].equalsIgnoreCase("facebook"))
                        {
                            startFacebookLogin();
                        }
                        else
                        {
                            showAuthError(email);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .show();
    }

    /**
     * Like the other UI-callback wrappers below, it posts to the UI thread and skips the call when
     * the activity is finishing or no callback is set.
     */
    private void showProgress()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity != null && !activity.isFinishing() && uiCallback != null)
                {
                    uiCallback.showProgress();
                }
            }
        });
    }

    private void hideProgress()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity != null && !activity.isFinishing() && uiCallback != null)
                {
                    uiCallback.hideProgress();
                }
            }
        });
    }

    private void showErrorMessage(final String errorMessage)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity != null && !activity.isFinishing() && uiCallback != null)
                {
                    uiCallback.showError(errorMessage);
                }
            }
        });
    }

    /**
     * Runs after the password-reset confirmation message has been posted, so the UI callback sees
     * both in that order.
     */
    private void onPasswordResetSent()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity != null && !activity.isFinishing() && uiCallback != null)
                {
                    uiCallback.onPasswordReset();
                }
            }
        });
    }

    /**
     * The raw email, not a formatted sentence, is what showWarning receives.
     */
    private void showAuthError(final String email)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity != null && !activity.isFinishing() && uiCallback != null)
                {
                    uiCallback.showWarning(email);
                }
            }
        });
    }
}
