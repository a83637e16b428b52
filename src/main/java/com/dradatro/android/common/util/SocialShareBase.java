/*
 * Base for social sharing classes. It is itself a ShareResultListener, and it re-posts its
 * progress, success and failure calls on the activity's UI thread to an optional listener set
 * through setListener. The Facebook and Twitter helpers authorize first and run a caller's action
 * only after login succeeds, showing an error dialog when a failure was not a cancellation.
 * ShareErrorHandler, an inner class, handles the error side of a web-service share call and picks
 * a dialog from the share target code and the error code. All paths share the activity, which
 * supplies strings, the UI thread and the dialog host.
 */
package com.dradatro.android.common.util;

import android.app.Activity;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.TwDialogListener;
import com.dradatro.android.interfaces.TwitterAppInterface;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

/**
 * class with methods for social network shares.
 */
public abstract class SocialShareBase implements ShareResultListener {

    /**
     * Supplies strings, the UI thread for every posted callback and the host for each dialog, so
     * it has to stay usable while shares are pending.
     */
    protected Activity activity;

    /**
     * May be null, in which case the on-share callbacks drop the event.
     */
    protected ShareResultListener listener;
    
    protected String logTag;
    
    /**
     * instantiates a new social share base object
     * 
     * @param activity: the current activity
     */
    public SocialShareBase(Activity activity) {
        super();
        this.activity = activity;
        // The log tag is read once here, so ApplicationStatus must have a project configuration
        // before any subclass is constructed.
        this.logTag = ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag();
    }
    
    public void shareOnFacebook(final Runnable action) {
        // Nothing is authorized once the activity is finishing.
        if (activity.isFinishing() == false) {
            // This local listener shadows the listener field; it only bridges the login result to
            // the action.
            FacebookLoginListener listener = new FacebookLoginListener() {
                
                @Override
                public void onLoginSucceeded(String facebookAccessToken, long validUntil) {
                    action.run();
                }
                    
                @Override
                public void onLoginFailed(boolean cancelled, Exception exception) {
                    // A cancelled login shows nothing; any other failure shows the login-failed
                    // dialog.
                    if (cancelled == false) {
                        showNetworkError();
                    }
                }
            };
            
           // The session manager drives the login from the activity and reports back to the
           // listener above.
           FacebookSessionManager.getInstance(activity).authorize(activity, listener);
        }
    }
    
    protected void shareOnTwitter(final TwitterAppInterface app, final Runnable action) {
        if (app != null) {
            // The listener is attached before authorize is called so that the callbacks from that
            // call reach it.
            app.setListener(new TwDialogListener() {
                
                @Override
                public void onError(final boolean cancelled, String msg) {
                    // The dialog is posted through runOnUiThread and matches the one
                    // showTwitterError shows; a cancelled authorization shows none.
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (!cancelled) {
                                String twitterText = activity.getString(AppResources.StringIds.twitter);
                                String errorText = activity.getString(AppResources.StringIds.error_share_social_networks_general, twitterText);
                                DialogUtils.showDialog(activity,
                                                       DialogUtils.createDialog(activity,
                                                                                activity.getString(AppResources.StringIds.error_share_twitter_title),
                                                                                errorText,
                                                                                activity.getString(AppResources.StringIds.ok)));

                            }
                           
                        }
                    });
                }
                
                @Override
                public void onComplete(String result) {
                    // Unlike onError, this runs the action directly on whatever thread calls
                    // onComplete.
                    action.run();
                }
            });
            app.authorize(activity);
        }
    }
    
    /**
     * Posts the general Twitter share error dialog on the UI thread; ShareErrorHandler uses it for
     * target 4.
     */
    protected void showTwitterError() {
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                String twitterText = activity.getString(AppResources.StringIds.twitter);
                String errorText = activity.getString(AppResources.StringIds.error_share_social_networks_general, twitterText);
                DialogUtils.showDialog(activity,
                        DialogUtils.createDialog(activity,
                                activity.getString(AppResources.StringIds.error_share_twitter_title),
                                errorText,
                                activity.getString(AppResources.StringIds.ok)));
            }
        });
    }
    
    /**
     * Posts the login-failed dialog on the UI thread; shareOnFacebook uses it for login failures
     * that were not cancelled.
     */
    protected void showNetworkError() {
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                DialogUtils.showLoginFailedDialog(activity);
            }
        });
    }

    public void setListener(ShareResultListener listener) {
        this.listener = listener;
    }
    
    /**
     * Returns true when CommonUtils reports a network. Otherwise it reports a failure for
     * shareTarget with the network error text through onShareFailure and returns false, so callers
     * can stop before sharing.
     */
    protected boolean checkNetwork(int shareTarget) {
        boolean result = false;
        
        if (CommonUtils.isNetworkAvailable(activity)) {
            result = true;
        } else {
            onShareFailure(shareTarget, activity.getString(AppResources.StringIds.network_error));
        }
        
        return result;
    }
    
    
    /**
     * Login success is ignored, and every failure, cancelled or not, posts the login-failed
     * dialog. ShareErrorHandler passes this listener to the Facebook login dialog for error code
     * -8.
     */
    protected final FacebookLoginListener facebookListener = new FacebookLoginListener() {
        
        @Override
        public void onLoginSucceeded(String facebookAccessToken, long validUntil) { }
            
        @Override
        public void onLoginFailed(boolean cancelled, Exception exception) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showLoginFailedDialog(activity);
                }
            });
        }
    };
    
    

    @Override
    public void onShareProgress(final int progress) {
        // Each of the three callbacks checks listener on the calling thread and invokes it inside
        // a runnable posted to the UI thread, so listeners can update views.
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    listener.onShareProgress(progress);
                }
            });
            
        }
        
    }

    @Override
    public void onShareSuccess(final int shareTarget, final boolean showAchievments, final String msg) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    listener.onShareSuccess(shareTarget, showAchievments, msg);
                }
            });
            
        }
        
    }

    @Override
    public void onShareFailure(final int shareTarget, final String msg) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    listener.onShareFailure(shareTarget, msg);
                }
            });
            
        }
    }
    
    /**
     * Inner, non-static class, so it uses the outer activity, logTag, dialogs and listener; the
     * share target is fixed at construction.
     */
    public abstract class ShareErrorHandler implements WebServiceCallback {
        
        private final int shareTarget;
        
        public ShareErrorHandler(int shareTarget) {
            this.shareTarget = shareTarget;
        }

        @Override
        public void onError(final int errorCode, final Exception exception, final String msg) {
            // Handling moves to the UI thread because it shows dialogs.
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    handleShareError(errorCode, exception, msg);
                }
            });
            
        }
        
        /**
         * Logs the error code, message and exception under logTag before choosing a dialog by
         * target.
         */
        private void handleShareError(int errorCode, Exception exception, String msg) {
            AppLog.errorWithThrowable(logTag, "Sharing on " + shareTarget + " success: " + errorCode + ", msg: " + msg, exception);
            onShareSuccess(shareTarget, false, null);
            // share targets: 4 = twitter, 8 = facebook, 2 = google plus
            if (shareTarget == 4) {
                showTwitterError();
                
            } else if (shareTarget == 8) {
                // For Facebook, -8 offers a login dialog, -500 shows the network error and any
                // other code shows the server error. For example, target 8 with code -500 shows
                // network_error under the Facebook share title.
                switch (errorCode) {
                    case -8:
                        String facebookText = activity.getString(AppResources.StringIds.facebook);
                        String errorText = activity.getString(AppResources.StringIds.error_share_social_networks_general, facebookText);
                        // The message is the general share error formatted with the Facebook
                        // label. The dialog also receives facebookListener and the current login
                        // state from the user settings.
                        DialogUtils.createFacebookLoginDialog(activity,
                                                              errorText,
                                                              AppResources.StringIds.error_share_facebook_title,
                                                              facebookListener,
                                                              ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn());
                        break;
                    case -500:
                        DialogUtils.showDialog(activity,
                                DialogUtils.createDialog(activity,
                                        AppResources.StringIds.error_share_facebook_title,
                                        AppResources.StringIds.network_error,
                                        AppResources.StringIds.ok));
                        break;
                    default:
                        DialogUtils.showDialog(activity,
                                DialogUtils.createDialog(activity,
                                        AppResources.StringIds.error_share_facebook_title,
                                        AppResources.StringIds.network_error_server,
                                        AppResources.StringIds.ok));
                        break;
                }
                
            } else if (shareTarget == 2) {
                // Google Plus has no login case: -500 shows the network error and other codes the
                // server error. Targets other than 4, 8 and 2 get no dialog.
                switch (errorCode) {
                    case -500:
                        DialogUtils.showDialog(activity,
                                DialogUtils.createDialog(activity,
                                        AppResources.StringIds.error_share_gplus_title,
                                        AppResources.StringIds.network_error,
                                        AppResources.StringIds.ok));
                        break;
                    default:
                        DialogUtils.showDialog(activity,
                                DialogUtils.createDialog(activity,
                                        AppResources.StringIds.error_share_gplus_title,
                                        AppResources.StringIds.network_error_server,
                                        AppResources.StringIds.ok));
                        break;
                }
                
            }
        }
    };

}
