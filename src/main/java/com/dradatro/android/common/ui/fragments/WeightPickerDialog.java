/*
 * Shows two number pickers, whole units and tenths, ranged for kg or lb, and converts the picked
 * value back to kilograms in readPickedWeight for every button and for saved state. The weight and
 * unit come from the arguments, or from the saved state after recreation; onCreate reads them
 * before onCreateDialog fills the pickers. The listener is set from outside, is not saved, and is
 * skipped while null.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dradatro.android.common.R;
import com.dradatro.android.common.util.CommonUtils;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Picks a weight to a tenth, in kg or in lb, and always reports kilograms to the listener. The
 * neutral button asks the listener to switch units, handing on the weight picked so far.
 */
public class WeightPickerDialog extends DialogFragment
{
    private static final String CURRENT_VALUE_KEY = "currentValue";
    private static final String IS_KILOGRAM_KEY = "isKilogram";
    /**
     * Pounds per kilogram; both directions use this one factor, so a kg value comes back after
     * rounding to a tenth of the shown unit.
     */
    private static final float LB_PER_KG = 2.20460f;
    /**
     * Kilogram bounds; in lb the picker range becomes round(30 × 2.2046) = 66 to round(250 ×
     * 2.2046) = 551.
     */
    private static final int MIN_KG = 30;
    private static final int MAX_KG = 250;

    public interface WeightPickerListener
    {
        void onWeightSet(float kilo);

        void onWeightCancelled();

        void onWeightUnitToggled(float currentWeight);
    }

    private WeightPickerListener listener;
    private NumberPicker wholePicker;
    private NumberPicker tenthPicker;
    private float weightKg;
    private boolean kilogram;

    public static WeightPickerDialog newInstance(float currentValue, boolean isKilogram)
    {
        WeightPickerDialog dialog = new WeightPickerDialog();
        Bundle args = new Bundle();
        args.putFloat(CURRENT_VALUE_KEY, currentValue);
        args.putBoolean(IS_KILOGRAM_KEY, isKilogram);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(WeightPickerListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The saved state holds readPickedWeight, already in kg, so both sources use the same
        // unit.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        weightKg = state.getFloat(CURRENT_VALUE_KEY);
        kilogram = state.getBoolean(IS_KILOGRAM_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the current picker position rather than the start value, so a rotation keeps what
        // the user turned to.
        outState.putFloat(CURRENT_VALUE_KEY, readPickedWeight());
        outState.putBoolean(IS_KILOGRAM_KEY, kilogram);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.login_dialog_weight, null);
        wholePicker = (NumberPicker) view.findViewById(R.id.login_dialog_weight_picker_whole);
        tenthPicker = (NumberPicker) view.findViewById(R.id.login_dialog_weight_picker_tenth);
        ((TextView) view.findViewById(R.id.login_dialog_weight_unit)).setText(kilogram ? R.string.kg_short : R.string.lb_short);

        // Values are kept in kg; the factor converts them only for display.
        float factor = kilogram ? 1f : LB_PER_KG;
        wholePicker.setMinValue(Math.round(MIN_KG * factor));
        wholePicker.setMaxValue(Math.round(MAX_KG * factor));
        tenthPicker.setMinValue(0);
        tenthPicker.setMaxValue(9);
        // Rounded in tenths of the shown unit, e.g. 70 kg in lb: 70 × 2.2046 × 10 = 1543.2 → 1543
        // → whole 154, tenth 3.
        int tenths = Math.round(weightKg * factor * 10);
        wholePicker.setValue(tenths / 10);
        tenthPicker.setValue(tenths % 10);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.login_weight)
                .customView(view, false)
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                // the other unit
                .neutralText(kilogram ? R.string.lb_short : R.string.kg_short)
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        if (listener != null)
                        {
                            listener.onWeightSet(readPickedWeight());
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        if (listener != null)
                        {
                            listener.onWeightCancelled();
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog)
                    {
                        // The dialog does not switch units itself; it passes the kg weight picked
                        // so far to the listener.
                        if (listener != null)
                        {
                            listener.onWeightUnitToggled(readPickedWeight());
                        }
                    }
                })
                .autoDismiss(true)
                .build();
    }

    /** The picked weight in kilograms. */
    private float readPickedWeight()
    {
        // Before onCreateDialog has built the pickers, the stored value, already in kg, is the
        // answer.
        if (wholePicker == null)
        {
            return weightKg;
        }
        CommonUtils.normalizePickerValues(wholePicker, tenthPicker);
        float picked = wholePicker.getValue() + tenthPicker.getValue() / 10f;
        // Converts back to kg, e.g. 154.3 lb / 2.2046 = 69.99 kg.
        return kilogram ? picked : picked / LB_PER_KG;
    }
}
