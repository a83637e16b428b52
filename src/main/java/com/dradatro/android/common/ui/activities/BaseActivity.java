/*
 * onCreate inflates the login layout and wires each button to a LoginRegistrationHelper call; the
 * helper then reports back through the LoginViewCallback methods at the end of the class. Activity
 * results and granted permissions are passed on to the helper as well. Back and the up button both
 * end in onLoginCancelled. Subclasses change the screen through the protected hooks: background
 * colour, up button, whether skipping is allowed, and skipLogin and onLoginCancelled themselves.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.common.behaviour2.queue.BehaviourActivity;
import com.dradatro.android.common.R;
import com.dradatro.android.common.util.LoginRegistrationHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * The login screen: log in with e-mail and password, reset a forgotten password, register, sign
 * in with Facebook or Google, or skip when the app allows it. The work is done by
 * {@link LoginRegistrationHelper}; this screen shows its progress and messages. A user who is
 * already logged in goes straight on to the app.
 *
 * <p>Extras: "startMainActivityAfterLoginProcess" (default true) opens the main screen after login,
 * "allowTryApp" (default true) offers the skip button.
 */
public class BaseActivity extends BehaviourActivity implements LoginRegistrationHelper.LoginViewCallback
{
    /** Login type of a user who skipped the login. */
    private static final int LOGIN_TYPE_SKIPPED = 4;

    /**
     * Protected so that subclasses can make further helper calls; it is set only in onCreate.
     */
    protected LoginRegistrationHelper loginHelper;

    private EditText emailField;
    private EditText passwordField;
    private TextView messageText;
    private View progress;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.login_activity);
        findViewById(R.id.login_root).setBackgroundColor(getBackgroundColor());

        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null, and the up button setting is then skipped.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(isBackButtonEnabled());
        }

        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        messageText = (TextView) findViewById(R.id.login_message);
        progress = findViewById(R.id.login_progress);

        // This screen serves the helper both as its activity and as its view callback.
        loginHelper = new LoginRegistrationHelper(this, this);
        loginHelper.setStartMainActivityAfterLogin(getIntent().getBooleanExtra("startMainActivityAfterLoginProcess", true));

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The e-mail is trimmed but the password is taken as typed, spaces included; if
                // either one is empty, an error shows and nothing is sent.
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
                {
                    showError(getString(R.string.invalid_user_or_password));
                }
                else
                {
                    loginHelper.startDradatroLogin(email, password);
                }
            }
        });
        findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String email = emailField.getText().toString().trim();
                // A password reset needs only the e-mail; the password field is not read.
                if (TextUtils.isEmpty(email))
                {
                    showError(getString(R.string.invalid_email));
                }
                else
                {
                    loginHelper.resetPassword(email);
                }
            }
        });
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginHelper.startRegistration();
            }
        });
        findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginHelper.startFacebookLogin();
            }
        });
        findViewById(R.id.login_google).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginHelper.startGoogleLogin();
            }
        });

        View skipButton = findViewById(R.id.login_skip);
        // The button shows only when the subclass allows skipping and the caller has not passed
        // allowTryApp as false; with the base hooks it is always hidden.
        boolean skipAllowed = isSkipLoginAllowed() && getIntent().getBooleanExtra("allowTryApp", true);
        skipButton.setVisibility(skipAllowed ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                skipLogin();
            }
        });

        // Runs only on a first creation: after a recreation such as a rotation the saved state is
        // non-null, so a logged-in user does not start the post-login flow again.
        if (savedInstanceState == null && loginHelper.getUser().isUserLoggedIn())
        {
            loginHelper.startPostLoginFlow();
        }
    }

    /** Goes on to the app without an account. */
    protected void skipLogin()
    {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // A user who is already logged in keeps the real login type; only a user who is not logged
        // in is marked as skipped before going on.
        if (!user.isUserLoggedIn())
        {
            user.loginType.set(LOGIN_TYPE_SKIPPED);
        }
        loginHelper.startPostLoginFlow();
    }

    /** Whether the action bar shows the up button, which cancels the login. */
    protected boolean isBackButtonEnabled()
    {
        return true;
    }

    protected boolean isSkipLoginAllowed()
    {
        return false;
    }

    protected int getBackgroundColor()
    {
        return 0xffffffff;
    }

    /** Back or up: the login is cancelled; here the screen closes. */
    public void onLoginCancelled()
    {
        // A caller that started this screen for a result gets RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back never reaches the default handling; a subclass that overrides onLoginCancelled
        // decides what back does.
        onLoginCancelled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item is handled here only while the up button is enabled; otherwise it falls
        // through to the default handling.
        if (item.getItemId() == android.R.id.home && isBackButtonEnabled())
        {
            onLoginCancelled();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The helper sees every result, whatever the request code, after the default handling has
        // run.
        super.onActivityResult(requestCode, resultCode, data);
        loginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty array, as a cancelled request gives, or a
        // denial leads to no call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            loginHelper.onPermissionGranted(requestCode);
        }
    }

    // ---- LoginViewCallback ----

    @Override
    public void showError(String errorMessage)
    {
        // The message stays visible until it is replaced, since nothing in this class hides it
        // again.
        messageText.setText(errorMessage);
        messageText.setVisibility(View.VISIBLE);
    }

    /** The account of this e-mail logs in with its password: the e-mail is filled in. */
    @Override
    public void showWarning(String warningMessage)
    {
        // The password is cleared and focused so the user can type it straight away for that
        // account.
        emailField.setText(warningMessage);
        passwordField.setText("");
        passwordField.requestFocus();
    }

    @Override
    public void showProgress()
    {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress()
    {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onPasswordReset()
    {
        // The e-mail stays in its field; only the password is emptied.
        passwordField.setText("");
    }
}
