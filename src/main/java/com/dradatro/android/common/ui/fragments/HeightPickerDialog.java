/*
 * A dialog fragment that lets the user pick a height in centimeters or in feet and inches, always
 * handing the result back in meters. The starting height and unit come from arguments on first
 * creation and from saved state after recreation. onCreateDialog builds one of two picker layouts
 * according to the unit flag, and the OK, cancel and unit buttons report to a HeightPickerListener
 * supplied by the host activity, the parent fragment or setListener. readPickedHeight converts the
 * visible pickers back to meters, both on OK and when state is saved.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.AppResources.IdIds;
import com.dradatro.android.common.AppResources.LayoutIds;
import com.dradatro.android.common.AppResources.StringIds;
import com.dradatro.android.common.util.CommonUtils;

import net.simonvt.numberpicker.NumberPicker;

public class HeightPickerDialog extends DialogFragment
{
    private static final String CURRENT_VALUE_KEY = "currentValue";
    private static final String IS_METRIC_KEY = "isMetric";

    private NumberPicker cmPicker;
    private NumberPicker feetPicker;
    private NumberPicker inchesPicker;

    /**
     * The working height in meters; updated from the pickers only when state is saved.
     */
    private float heightMeters;
    /**
     * Chooses which picker layout is built and how readPickedHeight interprets the pickers.
     */
    private boolean metric;

    /**
     * Heights are always passed in meters; onUnitToggled asks the host to switch units, since this
     * dialog closes itself after the unit button.
     */
    public interface HeightPickerListener
    {
        public void onHeightSet(float heightMeters);

        public void onCancelled();

        public void onUnitToggled();
    }

    private HeightPickerListener listener;

    public static HeightPickerDialog newInstance(float currentValue, boolean metric)
    {
        final HeightPickerDialog heightPickerDialog = new HeightPickerDialog();
        Bundle args = new Bundle();
        args.putFloat(CURRENT_VALUE_KEY, currentValue);
        args.putBoolean(IS_METRIC_KEY, metric);
        heightPickerDialog.setArguments(args);

        return heightPickerDialog;
    }

    /**
     * onAttach runs after show(), so an activity that implements the listener replaces one set
     * earlier through setListener; a parent fragment is used only when the activity does not
     * implement it.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof HeightPickerListener)
        {
            this.listener = (HeightPickerListener) activity;
        }
        else if (getParentFragment() != null && getParentFragment() instanceof HeightPickerListener)
        {
            this.listener = (HeightPickerListener) getParentFragment();
        }
    }

    public void setListener(HeightPickerListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Saved state wins over the original arguments so a picked but unconfirmed height survives
        // recreation; the arguments must be present on first creation.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(CURRENT_VALUE_KEY))
            {
                this.heightMeters = savedInstanceState.getFloat(CURRENT_VALUE_KEY);
            }

            if (savedInstanceState.containsKey(IS_METRIC_KEY))
            {
                this.metric = savedInstanceState.getBoolean(IS_METRIC_KEY);
            }
        }
        else
        {
            this.heightMeters = getArguments().getFloat(CURRENT_VALUE_KEY);
            this.metric = getArguments().getBoolean(IS_METRIC_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Reads the pickers only if the layout for the current unit has been built, otherwise the
        // last known height is saved.
        if ((this.metric ? cmPicker : feetPicker) != null)
        {
            this.heightMeters = readPickedHeight();
        }
        outState.putFloat(CURRENT_VALUE_KEY, this.heightMeters);
        outState.putBoolean(IS_METRIC_KEY, this.metric);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        //display opposite unit system on button
        int neutralLabelId = metric ? StringIds.settings_unit_system_imperial_ft : StringIds.settings_unit_system_metric_cm;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(StringIds.height);
        if (metric)
        {
            builder.customView(createMetricView(LayoutInflater.from(getActivity()), null), false);
        }
        else
        {
            builder.customView(createImperialView(LayoutInflater.from(getActivity()), null), false);
        }
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.neutralText(neutralLabelId);
        builder.callback(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onPositive(final MaterialDialog materialDialog)
            {
                if (listener != null)
                {
                    listener.onHeightSet(readPickedHeight());
                }
            }

            @Override
            public void onNegative(final MaterialDialog materialDialog)
            {
                if (listener != null)
                {
                    listener.onCancelled();
                }
            }

            @Override
            public void onNeutral(final MaterialDialog materialDialog)
            {
                // The listener is notified before the local flag flips; autoDismiss then closes
                // this dialog, so the host must open a new one.
                if (listener != null)
                {
                    listener.onUnitToggled();
                }
                metric = !metric;
            }
        });
        builder.autoDismiss(true);
        return builder.build();
    }


    private View createMetricView(final LayoutInflater inflater, ViewGroup container)
    {
        View v = inflater.inflate(LayoutIds.dialog_height_metric, container);
        cmPicker = (NumberPicker) v.findViewById(IdIds.dialog_height_metric_picker_cm);

        // Values are truncated to whole centimeters, so 1.756 m opens at 175.
        final int minCm = 120;
        final int maxCm = 220;

        cmPicker.setMinValue(minCm);
        cmPicker.setMaxValue(maxCm);
        //convert input to cm and set value
        cmPicker.setValue((int) (heightMeters * 100));

        return v;
    }

    private View createImperialView(final LayoutInflater inflater, ViewGroup container)
    {
        View v = inflater.inflate(AppResources.LayoutIds.dialog_height_imperial, container);

        // The height is clamped to 122 to 218 cm before conversion; for example 2.30 m becomes 218
        // cm, about 85.8 inches, shown as 7 ft 1 in.
        final int minCm = Math.round(121.92f);
        final int maxCm = Math.round(218.44f);
        final float inchesPerCm = 0.3937008f;

        float heightCm = heightMeters * 100;

        if (heightCm < minCm)
        {
            heightCm = minCm;
        }
        else if (heightCm > maxCm)
        {
            heightCm = maxCm;
        }

        float totalInches = heightCm * inchesPerCm;
        // The cast binds before the division, so this is integer division of truncated inches:
        // 68.9 inches gives 68 / 12 = 5 feet.
        int feet = (int) totalInches / 12;

        feetPicker = (NumberPicker) v.findViewById(AppResources.IdIds.dialog_height_imperial_picker_feet);

        // These round to 4 and 7, which covers the clamped range from 4 ft 0 in to 7 ft 1 in.
        feetPicker.setMinValue(Math.round(3.9370081f));
        feetPicker.setMaxValue(Math.round(7.2178480f));
        feetPicker.setValue(feet);

        inchesPicker = (NumberPicker) v.findViewById(AppResources.IdIds.dialog_height_imperial_picker_inches);
        inchesPicker.setMinValue(0);
        inchesPicker.setMaxValue(11);
        // Example: 1.75 m is 68.9 inches, 68.9 % 12 = 8.9, floored to 8, so the pickers show 5 ft
        // 8 in.
        inchesPicker.setValue((int) Math.floor(totalInches % 12));

        return v;
    }

    private float readPickedHeight()
    {
        float result = 0;
        if (metric)
        {
            // Both branches run the pickers through CommonUtils.normalizePickerValues before their
            // values are read.
            CommonUtils.normalizePickerValues(cmPicker);
            result = cmPicker.getValue() / 100f;
        }
        else
        {
            CommonUtils.normalizePickerValues(feetPicker, inchesPicker);
            final double inchesPerMeter = 2.54;
            // Example: 5 ft 8 in is 68 inches, times 2.54 gives 172.72, divided by 100 gives
            // 1.7272 m.
            result = (float) ((feetPicker.getValue() * 12 + inchesPicker.getValue()) * inchesPerMeter / 100);
        }

        return result;
    }
}
