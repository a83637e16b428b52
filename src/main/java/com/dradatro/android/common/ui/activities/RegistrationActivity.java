/*
 * Hosts the registration form and turns its values into either a new account or an update of the
 * logged-in user, as chosen by the intent's "updateOnly" flag. The form fragment is created once
 * and found again after recreation. A Facebook helper either prefills that fragment with a request
 * or finishes straight away. startRegistration checks the network, then builds a
 * RegisterUserRequest on top of any prefilled one and hands it to RegistrationHelper; updateUser
 * writes into the shared settings User and uploads it. Both paths end in finishRegistered, and
 * both hide the progress view on failure.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.fragments.RegistrationFragment;
import com.dradatro.android.common.ui.login.RegistrationHelper;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.LoginRegistrationHelper;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Hosts {@link RegistrationFragment}: registers the entered user at the server, or prefills the
 * form from Facebook. Ends with RESULT_OK once the user is logged in. With "updateOnly" the user is
 * already registered and the form completes the user's data at the server.
 */
public class RegistrationActivity extends AppCompatActivity implements LoginRegistrationHelper.LoginViewCallback
{
    /**
     * Codes are compared against upper-cased input, so "us" matches "US".
     */
    private static final List<String> IMPERIAL_COUNTRIES = Arrays.asList("US", "LR", "MM");

    private RegistrationFragment fragment;
    private LoginRegistrationHelper facebookHelper;
    private boolean updateOnly;

    /** Countries that measure in feet, inches and pounds. */
    public static boolean usesImperialUnits(String countryCode)
    {
        // Locale.US keeps the upper-casing free of locale rules such as the Turkish dotted i; a
        // null code counts as metric.
        return countryCode != null && IMPERIAL_COUNTRIES.contains(countryCode.toUpperCase(Locale.US));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_fragment_host);
        setTitle(R.string.login_registration_title);
        // Read again on every creation, since the field is not kept in the instance state.
        updateOnly = getIntent().getBooleanExtra("updateOnly", false);

        // A restored activity already gets its fragment back from the fragment manager; adding
        // another would stack a second form in the container.
        if (savedInstanceState == null)
        {
            fragment = RegistrationFragment.newInstance();
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // the fragment reads "updateOnly", "facebookRequest" and "avatarUrl"
                fragment.getArguments().putAll(extras);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment_container, fragment).commit();
        }
        else
        {
            fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        }

        // Facebook fills in the form; a known or complete Facebook user is logged in directly.
        facebookHelper = new LoginRegistrationHelper(this, this)
        {
            @Override
            public void startPostLoginFlow()
            {
                finishRegistered();
            }
        };
        facebookHelper.setRegistrationListener(new LoginRegistrationHelper.RegistrationRequestListener()
        {
            @Override
            public void onRegistrationRequested(RegisterUserRequest registerUserRequest, String avatarPath)
            {
                // This only prefills the form; the user still submits it through
                // startRegistration, which reuses this request as its base.
                fragment.fillFromRequest(registerUserRequest, avatarPath);
            }
        });
    }

    public void startFacebookRegistration()
    {
        facebookHelper.startFacebookLogin();
    }

    public void startRegistration()
    {
        // Checked before either path so that no request is started offline; the error shows as a
        // toast.
        if (!CommonUtils.isNetworkAvailable(this))
        {
            showError(getString(R.string.no_network));
            return;
        }
        if (updateOnly)
        {
            updateUser();
            return;
        }

        // Starting from the prefilled request keeps any fields the form does not set; the form's
        // values then overwrite the fields both have.
        RegisterUserRequest request = fragment.getRegisterRequest() != null ? fragment.getRegisterRequest() : new RegisterUserRequest();
        UserData userData = request.getUserData() != null ? request.getUserData() : new UserData();
        String countryCode = CommonUtils.getCountryCode(this);
        userData.setFirstName(fragment.getFirstName());
        userData.setLastName(fragment.getLastName());
        userData.setGender(fragment.getGender());
        // Adds the default zone's offset at that instant, e.g. 3,600,000 ms in a UTC+1 zone, so
        // the local wall-clock time is sent as the same reading in UTC.
        userData.setBirthday(fragment.getBirthdayMillis() + TimeZone.getDefault().getOffset(fragment.getBirthdayMillis()));
        userData.setLocale(Locale.getDefault().toString());
        userData.setCountryCode(countryCode);
        // 1 when the country is in IMPERIAL_COUNTRIES, else 0; an unknown (null) country gives 0.
        userData.setUnit((byte) (usesImperialUnits(countryCode) ? 1 : 0));
        // joining accepts the terms (the form says so)
        userData.setAgbAccepted(true);
        request.setUserData(userData);
        request.setEmail(fragment.getEmail());
        // An empty field leaves the request's password as it was instead of setting an empty one.
        if (!TextUtils.isEmpty(fragment.getPassword()))
        {
            request.setPassword(fragment.getPassword());
        }

        RegistrationHelper registrationHelper = new RegistrationHelper(this);
        registrationHelper.setRegisterUserRequest(request);
        if (!TextUtils.isEmpty(fragment.getAvatarFilePath()))
        {
            registrationHelper.setAvatarPath(fragment.getAvatarFilePath());
        }
        registrationHelper.setListener(new RegistrationHelper.RegistrationListener()
        {
            @Override
            public void onFinished()
            {
                // The server took the accepted terms with the account, so the local settings are
                // brought in line before closing.
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().agbAccepted.set(true);
                finishRegistered();
            }

            @Override
            public void onError(int errorId)
            {
                // Only the spinner is reset; the error id is not shown here, and the form stays
                // open for another try.
                hideProgress();
            }
        });
        showProgress();
        registrationHelper.registerUser();
    }

    /** The logged-in user completes the data: stored here and sent to the server. */
    private void updateUser()
    {
        // The shared settings object is changed before the upload, so its values stay changed even
        // if the upload fails.
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        user.firstName.set(fragment.getFirstName());
        user.lastName.set(fragment.getLastName());
        user.gender.set(fragment.getGender());
        // Raw millis, without the zone shift that startRegistration applies.
        user.setBirthday(fragment.getBirthdayMillis());
        user.email.set(fragment.getEmail());
        user.agbAccepted.set(true);
        showProgress();
        Webservice.uploadUserData(WebserviceRequests.updateUser(user), new WebServiceCallback()
        {
            @Override
            public void onSuccess(int status, Object response)
            {
                finishRegistered();
            }

            @Override
            public void onError(int status, Exception e, String data)
            {
                hideProgress();
                showError(getString(R.string.network_error_server));
            }
        });
    }

    /**
     * Web service and helper callbacks may run off the UI thread, so setting the result and
     * finishing are posted to it.
     */
    private void finishRegistered()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login reports back through this activity's result, which the helper needs
        // in order to continue.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    // ---- LoginViewCallback of the Facebook sign-up ----

    @Override
    public void showError(final String errorMessage)
    {
        // Posted to the UI thread so that network callbacks can report errors from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(RegistrationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showWarning(String warningMessage)
    {
        showError(warningMessage);
    }

    @Override
    public void showProgress()
    {
        // Unlike hideProgress, this touches the view directly, so it must be called on the UI
        // thread.
        findViewById(R.id.login_fragment_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.login_fragment_progress).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPasswordReset()
    {
    }
}
