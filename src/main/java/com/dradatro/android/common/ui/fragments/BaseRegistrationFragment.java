package com.dradatro.android.common.ui.fragments;

import android.app.DatePickerDialog;
import android.support.v4.app.Fragment;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

/**
 * The registration form as its activity reads it: the entered values, whether they are valid, and
 * the prefill from a request made elsewhere (e.g. from a Facebook profile).
 */
public abstract class BaseRegistrationFragment extends Fragment implements DatePickerDialog.OnDateSetListener
{
    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getEmail();

    public abstract String getPassword();

    public abstract long getBirthdayMillis();

    /** "M", "F" or "" when none was chosen. */
    public abstract String getGender();

    public abstract String getAvatarFilePath();

    public abstract boolean isFormValid();

    public abstract void fillFromRequest(RegisterUserRequest registerUserRequest, String avatarUrl);

    /** The request the form was filled from, or null. */
    public abstract RegisterUserRequest getRegisterRequest();
}
