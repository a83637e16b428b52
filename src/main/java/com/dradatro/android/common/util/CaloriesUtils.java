/*
 * Holds date formatting plus two weight-based values that are recomputed whenever the user's
 * weight setting changes. Both observables are built when the class is first loaded, reading the
 * weight from the view model singleton. Each forwards its argument array to a compute method that
 * returns -1 when no Float weight is supplied.
 */
package com.dradatro.android.common.util;

import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.DependentObservable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CaloriesUtils {

    /**
     * A new formatter is made per call, giving two-digit day and month and a four-digit year
     * separated by dots in the default time zone.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(date);
    }

    private static final DependentObservable<Float> caloriesLow = new DependentObservable(Float.class,
            ViewModel.getInstance().getSettingsViewModel().getUserSettings().weight) {
        @Override
        public Object calculateValue(Object[] args) throws Exception {
            /*
             * args... 0: weight
             */
            return computeLow(args);
        }

        // Example: weight 70 gives (78 * 9.81) * 0.005 = 3.8259; a missing or non-Float first
        // argument yields -1.
        public Float computeLow(Object... args) throws Exception {

            if (args.length > 0) {
                if (args[0] instanceof Float) {
                    Float weight = (Float) args[0];
                    Float result = ((weight + 8.0f) * 9.81f) * ((float) 5 / 1000);
                    return result;
                }
            }

            return -1f;
        }
    };

    @SuppressWarnings("unused")
    private static final DependentObservable<Float> caloriesHigh = new DependentObservable(Float.class,
            ViewModel.getInstance().getSettingsViewModel().getUserSettings().weight) {
        @Override
        public Object calculateValue(Object[] args) throws Exception {
            /*
             * args... 0: weight
             */
            return computeHigh(args);
        }

        // Same shape as computeLow, but the weight offset is 14 and the last factor combines a
        // cosine and a sine term.
        public Float computeHigh(Object... args) throws Exception {

            if (args.length > 0) {
                if (args[0] instanceof Float) {
                    Float weight = (Float) args[0];
                    Float result = ((weight + 14.0f) * 9.81f)
                            * (0.0046f * (float) Math.cos(0.04) + (float) Math.sin(0.04));
                    return result;
                }
            }

            return -1f;
        }
    };

}
