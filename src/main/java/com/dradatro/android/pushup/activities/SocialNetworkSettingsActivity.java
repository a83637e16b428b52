/*
 * Settings screen that connects or disconnects Facebook and Twitter accounts and shows whether the
 * Google+ app is installed. onCreate binds the views and sets each button label from the current
 * login state. The click handlers toggle that state and refresh the labels through
 * updateFacebookButton and updateTwitterButton. Facebook tokens live in the shared user settings
 * and go through FacebookSessionManager, which also receives this activity's resume and result
 * callbacks. Twitter state stays inside the TwitterAppInterface obtained from TwitterAppProvider.
 */
package com.dradatro.android.pushup.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.sharing.twitter.TwitterAppProvider;
import com.dradatro.android.common.ui.activities.base.ToolbarHost;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.AppInstalledChecker;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.TwDialogListener;
import com.dradatro.android.interfaces.TwitterAppInterface;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

public class SocialNetworkSettingsActivity extends ToolbarHost {
    /**
     * Assigned in onCreate before the first updateTwitterButton call, which reads it.
     */
    private TwitterAppInterface twitterApp;

    @InjectView(R.id.settings_socialnetworks_btn_facebook_connect)
    Button btnFacebookConnect;
    @InjectView(R.id.settings_socialnetworks_btn_twitter_login)
    Button btnTwitterLogin;

    @InjectView(R.id.settings_socialnetworks_google_plus_txt)
    TextView tvGooglePlus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_settings_socialnetworks);
        // Must run before updateTwitterButton and updateFacebookButton below, because both write
        // to the injected buttons.
        ButterKnife.inject(this);

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        twitterApp = TwitterAppProvider.getInstance(this);
        updateTwitterButton();
        updateFacebookButton();

        // Picks the label by whether the package "com.google.android.apps.plus" is installed on
        // the device.
        int textId = AppInstalledChecker.isPackageInstalled(this, "com.google.android.apps.plus") ? R.string.google_plus_is_installed : R.string.google_plus_is_not_installed;
        tvGooglePlus.setText(textId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookSessionManager.getInstance(this).onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its requestCode, is also passed to the Facebook session
        // manager together with this activity.
        FacebookSessionManager.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @OnClick(R.id.settings_socialnetworks_btn_facebook_connect)
    public void loginLogoutFb() {
        User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // A stored token means connected, so the click disconnects: the token is blanked, its
        // expiry set to zero, the session logged out and the label refreshed.
        if (userSettings.hasFacebookAccessToken()) {
            userSettings.fbAccessToken.set("");
            userSettings.fbAccessTokenExpirationTime.set(0l);
            FacebookSessionManager.getInstance(SocialNetworkSettingsActivity.this).logout();
            updateFacebookButton();
        } else {
            // Authorization is only started while the activity is not finishing.
            if (!isFinishing()) {
                FacebookSessionManager.getInstance(this).authorize(this, new FacebookLoginListener() {
                    @Override
                    public void onLoginSucceeded(String fbAccessToken, long fbAccessTokenExpirationTime) {
                        // The received token and its expiry time are stored in the user settings,
                        // which updateFacebookButton then reads to switch the label to disconnect.
                        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
                        user.fbAccessToken.set(fbAccessToken);
                        user.fbAccessTokenExpirationTime.set(fbAccessTokenExpirationTime);
                        updateFacebookButton();
                    }

                    @Override
                    public void onLoginFailed(boolean canceled, Exception e) {
                        // A cancel by the user stays silent; any other failure shows the
                        // login-failed dialog.
                        if (!canceled) {
                            DialogUtils.showLoginFailedDialog(SocialNetworkSettingsActivity.this);
                        }
                    }
                });
            }
        }
    }

    @OnClick(R.id.settings_socialnetworks_btn_twitter_login)
    public void loginLogoutTwitter() {
        // Same toggle for Twitter, but the access token is held and reset by twitterApp itself.
        if (twitterApp.hasAccessToken()) {
            twitterApp.resetAccessToken();
            updateTwitterButton();
        } else {
            // The listener is set before authorize so the result callbacks reach this screen; both
            // success and error refresh the label.
            twitterApp.setListener(new TwDialogListener() {
                @Override
                public void onComplete(String value) {
                    updateTwitterButton();
                }

                @Override
                public void onError(boolean e, String message) {
                    // On error the message is logged, the label is refreshed and a long toast
                    // tells the user Twitter is not available.
                    AppLog.error("exampleFitnessApps", "Twitter connection failed: " + message);
                    updateTwitterButton();
                    Toast.makeText(SocialNetworkSettingsActivity.this, R.string.error_twitter_not_available, Toast.LENGTH_LONG).show();
                }
            });
            twitterApp.authorize(this);
        }
    }

    private void updateTwitterButton() {
        // Connected shows the "disconnect" string, otherwise "connect".
        btnTwitterLogin.setText(twitterApp.hasAccessToken() ? R.string.disconnect : R.string.connect);
    }

    private void updateFacebookButton() {
        // Reads the user settings through PushUpViewModel, while loginLogoutFb reads them through
        // ViewModel.
        User userSettings = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings();
        btnFacebookConnect.setText(userSettings.hasFacebookAccessToken() ? R.string.disconnect : R.string.connect);
    }
}
