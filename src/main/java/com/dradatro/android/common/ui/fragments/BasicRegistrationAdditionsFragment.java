/*
 * Collects the remaining registration details (country, height, weight and birthday) and writes
 * each choice straight into the shared user settings object. The view is built in onCreateView;
 * height and weight open picker dialogs that report back through the listener callbacks, and the
 * birthday opens a date dialog. Each callback stores the value and then refreshes its text field.
 * The host calls validateRegistration to finish the step, and it succeeds only when a valid
 * birthday has been stored.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.AppResources.IdIds;
import com.dradatro.android.common.AppResources.LayoutIds;
import com.dradatro.android.common.AppResources.StringIds;
import com.dradatro.android.common.ui.activities.TermsOfServiceActivity;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.UnitConverter;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BasicRegistrationAdditionsFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        HeightPickerDialog.HeightPickerListener,
        RegistrationStep,
        WeightPickerDialog.WeightPickerListener
{
    private ImageView avatarImage;
    private TextView nameText;
    private Spinner countrySpinner;

    private TextView heightText;
    private TextView weightText;
    private TextView birthdayText;

    private DatePickerDialog birthdayDialog;

    /**
     * The same settings object the rest of the app reads, fetched once when the fragment is
     * constructed; every picker callback mutates it directly instead of keeping a local copy.
     */
    final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View v = inflater.inflate(LayoutIds.fragment_basic_registration_additions, container, false);

        avatarImage = (ImageView) v.findViewById(IdIds.fragment_basic_registration_additions_image);
        nameText = (TextView) v.findViewById(IdIds.fragment_basic_registration_additions_name);
        countrySpinner = (Spinner) v.findViewById(IdIds.fragment_basic_registration_additions_country);

        heightText = (TextView) v.findViewById(IdIds.fragment_basic_registration_additions_height);
        weightText = (TextView) v.findViewById(IdIds.fragment_basic_registration_additions_weight);
        birthdayText = (TextView) v.findViewById(IdIds.fragment_basic_registration_additions_birthday);

        TextView textTos = (TextView) v.findViewById(IdIds.fragment_registration_tos);
        // The layout's plain text is parsed as HTML, so any markup written in the string resource
        // is rendered as styled text.
        textTos.setText(Html.fromHtml(textTos.getText().toString()));

        textTos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent tosIntent = new Intent(getActivity(), TermsOfServiceActivity.class);
                startActivity(tosIntent);
            }
        });

        // Users who have already accepted the terms never see the terms link.
        if (user.agbAccepted.get())
        {
            textTos.setVisibility(View.GONE);
        }

        String countryCode = CommonUtils.getCountryCode(getActivity());
        final String avatarUrl = user.avatarUrl.get();

        // The image loader is skipped for a null or empty URL, so the layout's default avatar
        // stays in place.
        if (avatarUrl != null && avatarUrl.length() > 0)
        {
            ImageLoader.getInstance().displayImage(avatarUrl, avatarImage);
        }

        nameText.setText(getString(StringIds.registration_welcome, user.firstName.get()));
        // Returns -1 when the device country code is not in the country list.
        int selectedCountry = findCountryIndex(countryCode);

        countrySpinner.setSelection(selectedCountry);

        updateHeightText();
        updateWeightText();

        heightText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHeightPicker();
            }
        });

        weightText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showWeightPicker(user.weight.get());
            }
        });

        // Seeds only the dialog's initial date; the user's birthday is not touched until onDateSet
        // fires.
        Calendar calendarForBirthdayDialog = GregorianCalendar.getInstance();

        if (user.hasBirthday.get())
        {
            calendarForBirthdayDialog.setTimeInMillis(user.birthday.get().getTimeInMillis());
        }
        else
        {
            // default: 13 years ago plus one day
            calendarForBirthdayDialog.add(Calendar.YEAR, -13);
            calendarForBirthdayDialog.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The dialog is built once per view with the seed date, and its own picker keeps the last
        // choice between openings.
        this.birthdayDialog = new DatePickerDialog(getActivity(), this, calendarForBirthdayDialog.get(Calendar.YEAR),
                calendarForBirthdayDialog.get(Calendar.MONTH), calendarForBirthdayDialog.get(Calendar.DAY_OF_MONTH));

        birthdayText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                birthdayDialog.show();
            }
        });

        // The birthday row is hidden entirely once a valid birthday exists, so such users never
        // get to edit it on this step.
        boolean isBirthdayValid = user.hasBirthday.get() && user.hasValidBirthday();
        birthdayText.setVisibility(isBirthdayValid ? View.GONE : View.VISIBLE);

        return v;
    }

    @Override
    public boolean validateRegistration()
    {
        boolean validation = false;

        // Height and weight are not checked here; reaching this branch marks them as no longer
        // defaults, whatever the pickers show.
        if (user.hasBirthday.get() && user.hasValidBirthday())
        {
            this.user.isDefaultHeight.set(false);
            this.user.isDefaultWeight.set(false);

            // The spinner position indexes the same countries_short array that findCountryIndex
            // searches, so both arrays must stay in the same order as the spinner entries.
            user.countryCode.set(getResources()
                    .getStringArray(AppResources.ArrayIds.countries_short)[countrySpinner.getSelectedItemPosition()]);

            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(true);

            validation = true;
        }
        else
        {
            Toast.makeText(getActivity(), StringIds.wrong_birthday, Toast.LENGTH_LONG).show();
        }

        return validation;
    }

    /**
     * Linear, case-insensitive search; the first match wins if the array holds duplicates.
     */
    private int findCountryIndex(String countryCode)
    {
        String[] countryArray = getResources().getStringArray(AppResources.ArrayIds.countries_short);

        for (int i = 0; i < countryArray.length; i++)
        {
            if (countryArray[i].equalsIgnoreCase(countryCode))
            {
                return i;
            }
        }

        return -1;
    }

    public void showHeightPicker()
    {
        // Any exception, for example when the fragment is no longer attached to an activity, is
        // swallowed, so the picker simply does not open.
        try
        {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            HeightPickerDialog heightPicker = HeightPickerDialog.newInstance(user.height.get(), user.isMetric());
            heightPicker.setListener(this);
            heightPicker.show(fm, "fragment_height");
        }
        catch (Exception e)
        {//do nothing
        }
    }

    public void showWeightPicker(float currentValue)
    {
        try
        {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            // The value passed in is forwarded unchanged to the dialog together with the current
            // unit flag.
            WeightPickerDialog weightPicker = WeightPickerDialog.newInstance(currentValue, user.isKilogram());
            weightPicker.setListener(this);
            weightPicker.show(fm, "fragment_weight");
        }
        catch (Exception e)
        {//do nothing
        }
    }

    @Override
    public void onHeightSet(float heightMeters)
    {
        user.height.set(heightMeters);
        updateHeightText();
    }

    @Override
    public void onCancelled()
    {
        //do nothing
    }

    @Override
    public void onWeightSet(float kilo)
    {
        user.weight.set(kilo);
        updateWeightText();
    }

    @Override
    public void onWeightCancelled()
    {
        //do nothing
    }

    @Override
    public void onUnitToggled()
    {
        // The unit flag is stored as 1 for metric and 2 for imperial; the dialog closes itself on
        // its unit button, so a fresh one is opened in the new unit.
        boolean isMetric = !user.isMetric();
        user.setUnitSystemDistance(isMetric ? 1 : 2);
        updateHeightText();

        //open pickers again with switched units
        showHeightPicker();
    }

    @Override
    public void onWeightUnitToggled(float currentWeight)
    {
        // The weight unit is stored as 0 for kilograms and 1 otherwise; the dialog's current
        // weight is reused so an unconfirmed value survives the switch.
        boolean isKilo = !user.isKilogram();
        user.setUnitSystemWeight(isKilo ? 0 : 1);
        updateWeightText();

        //open pickers again with switched units
        showWeightPicker(currentWeight);
    }

    private void updateHeightText()
    {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        String height = null;
        if (user.isMetric())
        {
            // Height is stored in meters, so 1.75 shows as "175" plus the short centimeter label.
            height = numberFormat.format(user.height.get() * 100) + " " + getString(StringIds.cm_short);
        }
        else
        {
            // Example: 1.75 m is 68.9 inches, giving 68.9 % 12 = 8.9, truncated to 8, and 68.9 /
            // 12 truncated to 5, so the text reads 5' 8''.
            final float meterToInches = 39.37008f;
            float totalInches = user.height.get() * meterToInches;
            int inches = (int) (totalInches % 12);
            int feet = (int) (totalInches / 12);
            height = feet + "' " + numberFormat.format(inches) + "''";
        }
        heightText.setText(height);
    }

    private void updateWeightText()
    {
        // Weight is stored in kilograms and converted only for display, so 70 kg becomes about
        // 154.3 before formatting.
        float calculatedWeightForText = user.isKilogram() ? user.weight.get() : user.weight.get() * 2.20460f;
        weightText.setText(UnitConverter.formatWeight(getActivity(), calculatedWeightForText, user.isKilogram()));
    }

    private void updateBirthdayText()
    {
        birthdayText.setText(DateUtils.formatDateTime(this.getActivity(), user.birthday.get().getTimeInMillis(),
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // The calendar keeps the current time of day; only the date fields are replaced.
        Calendar birthday = GregorianCalendar.getInstance();
        birthday.set(year, monthOfYear, dayOfMonth);
        // The birthday is stored even when it is invalid, but hasBirthday is only set here when it
        // is valid and is never cleared, so validateRegistration keeps failing until a valid date
        // is picked.
        user.birthday.set(birthday);
        if (user.hasValidBirthday())
        {
            user.hasBirthday.set(true);
        }
        updateBirthdayText();
    }
}
