/*
 * Shows the onboarding fields fragment with a done button that ends the screen once the fragment
 * accepts its input. The fragment is created once and found again after recreation. On done, the
 * shared settings user is uploaded as a user update and the screen closes with RESULT_OK.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.fragments.BasicRegistrationAdditionsFragment;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

/**
 * Onboarding after login: the user adds country, height, weight and birthday
 * ({@link BasicRegistrationAdditionsFragment}); "done" stores them, sends them to the server and closes once they
 * are valid.
 */
public class RegistrationAdditionsActivity extends AppCompatActivity
{
    private BasicRegistrationAdditionsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_additions_activity);

        // After recreation the fragment manager restores the fragment, so creating one here would
        // add a second copy.
        if (savedInstanceState == null)
        {
            fragment = new BasicRegistrationAdditionsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment_container, fragment).commit();
        }
        else
        {
            fragment = (BasicRegistrationAdditionsFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        }

        findViewById(R.id.login_additions_done).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An invalid form keeps the screen open; nothing is uploaded.
                if (fragment.validateRegistration())
                {
                    // the values go to the server as a changed user's do
                    Webservice.uploadUserData(WebserviceRequests.updateUser(ViewModel.getInstance().getSettingsViewModel().getUserSettings()), new WebServiceCallback()
                    {
                        @Override
                        public void onSuccess(int status, Object response)
                        {
                        }

                        @Override
                        public void onError(int status, Exception e, String data)
                        {
                        }
                    });
                    // Set right after the upload starts: the callbacks are empty, so neither
                    // success nor failure changes the result or keeps the screen open.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
