package com.dradatro.android.common.ui.fragments;

/**
 * A step of the registration that checks its input and stores it.
 */
public interface RegistrationStep
{
    /** True when the input is valid and was stored. */
    boolean validateRegistration();
}
