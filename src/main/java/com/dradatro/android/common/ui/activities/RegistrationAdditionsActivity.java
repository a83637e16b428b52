package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.fragments.BasicRegistrationAdditionsFragment;

/**
 * Onboarding after login: the user adds country, height, weight and birthday
 * ({@link BasicRegistrationAdditionsFragment}); "done" stores them and closes once they are valid.
 */
public class RegistrationAdditionsActivity extends AppCompatActivity
{
    private BasicRegistrationAdditionsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_additions_activity);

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
                if (fragment.validateRegistration())
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
