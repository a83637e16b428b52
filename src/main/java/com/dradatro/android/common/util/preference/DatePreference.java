/*
 * Shows a DatePicker in the preference dialog, seeded from the held calendar; on OK it stores the
 * picked day as milliseconds and shows it as the summary. onSetInitialValue loads the stored value
 * before the dialog is ever opened. Only a confirmed choice that the change listener accepts
 * replaces the held calendar.
 */
package com.dradatro.android.common.util.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date chosen in a dialog, kept as a Calendar in milliseconds; the change listener receives the
 * Calendar.
 */
public class DatePreference extends DialogPreference {

    /**
     * Today at midnight is also the value kept when nothing is stored yet.
     */
    private Calendar calendar = defaultCalendar();
    private DatePicker picker;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text form of a date, "yyyy-MM-dd". */
    public static SimpleDateFormat formatter() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /** Today, at midnight. */
    public static Calendar defaultCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    protected View onCreateDialogView() {
        picker = new DatePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // The clone keeps the held time of day, so only year, month and day change; DatePicker
            // and Calendar both count months from 0, so the month passes through unchanged.
            Calendar chosen = (Calendar) calendar.clone();
            chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            // If the listener refuses the Calendar, the held value, the storage and the summary
            // all stay as they were.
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
            // The held calendar's millis serve as the fallback, so with nothing stored the value
            // stays today at midnight.
            calendar.setTimeInMillis(getPersistedLong(calendar.getTimeInMillis()));
        }
        setSummary(formatter().format(calendar.getTime()));
    }
}
