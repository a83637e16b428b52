/*
 * Shows the terms-of-service layout under its own title; it does nothing besides setting the
 * content view and the title.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.common.R;

/**
 * Shows the terms of service the registration refers to.
 */
public class TermsOfServiceActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_terms_activity);
        setTitle(R.string.login_terms_title);
    }
}
