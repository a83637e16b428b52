/*
 * Shows a TimePicker in the dialog, seeded with the held hour and minute; on OK it stores the
 * whole Calendar as milliseconds and shows it as "HH:mm" in the summary. The stored millis carry a
 * date as well, but only hour and minute are read back into the picker and the summary. A choice
 * counts only when the change listener accepts it.
 */
package com.dradatro.android.common.util.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day chosen in a dialog. The value is kept as a Calendar in milliseconds (the form
 * SettingsInitializer stores a Calendar in); the change listener receives the Calendar.
 */
public class TimePreference extends DialogPreference {

    /**
     * 18:00 today until onSetInitialValue restores a stored value.
     */
    private Calendar calendar = defaultCalendar();
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the platform's own OK and Cancel strings for the dialog buttons.
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    /** The text form of a time, "HH:mm". */
    public static SimpleDateFormat formatter() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    /** 18:00 today. */
    public static Calendar defaultCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // HOUR_OF_DAY runs from 0 to 23, so 6 pm is handed over as 18 whatever clock style the
        // picker shows.
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Cloning keeps the date and the zeroed seconds and milliseconds; only hour and minute
            // change, e.g. picking 7:30 on the default gives 07:30:00.000 on the same day.
            Calendar chosen = (Calendar) calendar.clone();
            chosen.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            chosen.set(Calendar.MINUTE, picker.getCurrentMinute());
            // A refusing listener leaves the value, the storage and the summary unchanged.
            if (callChangeListener(chosen)) {
                calendar = chosen;
                persistLong(chosen.getTimeInMillis());
                setSummary(formatter().format(chosen.getTime()));
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            calendar.setTimeInMillis(getPersistedLong(calendar.getTimeInMillis()));
        }
        setSummary(formatter().format(calendar.getTime()));
    }
}
