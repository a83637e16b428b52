/*
 * Converts values between numeric unit codes and formats weights and heights for display.
 * convertUnit is a nested switch on the source code and then the target code, and it returns a
 * float. The other methods apply fixed factors and format with String.format, which uses the
 * default locale, choosing the unit label from AppResources. getDistanceKm reads the metric
 * setting from the view model instead of taking it as an argument.
 */
package com.dradatro.android.common.util;

import android.content.Context;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * Common utility class to convert between units.
 */
public class UnitConverter {

    /**
     * Converts the given value from measureUnitFrom to measureUnitTo.
     * 
     * @param valueFrom
     *            : the value to convert
     * @param measureUnitFrom
     *            : the measure unit from which it should be converted
     * @param measureUnitTo
     *            : the measure unit to which it should be converted
     * @return valueTo the converted value, 0 for unsupported conversions
     */
    public static final float convertUnit(double valueFrom, int measureUnitFrom, int measureUnitTo) {
        // Stays 0 when the source code is unknown or, for sources 6, 7 and 10, when no inner case
        // matches the target.
        float valueTo = 0.0F;
        switch (measureUnitFrom) {
        case 1:
            switch (measureUnitTo) {
            case 2:
                // Zero maps to 0 instead of being divided by; for example, 10 gives 60 / (10 ×
                // 3.6) ≈ 1.667.
                valueTo = valueFrom != 0 ? (float) (60.0 / (valueFrom * 3.5999999046325684)) : 0;
                break;
            case 3:
                valueTo = (float) (valueFrom * 3.5999999046325684);
                break;
            case 9:
                // Reuses the 1-to-3 conversion and divides the result by 1.609344; for example, 10
                // gives 36 / 1.609344 ≈ 22.37.
                valueTo = convertUnit(valueFrom, 1, 3) / 1.609344F;
                break;
            default:
                valueTo = (float) valueFrom;
                break;
            }
            break;
        case 3:
            switch (measureUnitTo) {
            case 1:
                valueTo = (float) (valueFrom / 3.5999999046325684);
                break;
            case 2:
                valueTo = (float) (60.0 / valueFrom);
                break;
            default:
                valueTo = (float) valueFrom;
                break;
            }
            break;
        case 6:
            switch (measureUnitTo) {
            // Sources 6 and 7 fall through into the later inner switches, and each of those writes
            // valueTo only when the target equals its own label. For example, 6 to 7 with 212
            // gives 100, and no later switch matches 7, so 100 is returned.
            case 7:
                valueTo = (float) ((valueFrom - 32.0) * 5.0 / 9.0);
                break;
            }
            // falls through
        case 7:
            switch (measureUnitTo) {
            case 6:
                valueTo = (float) (valueFrom * 9.0 / 5.0 + 32.0);
                break;
            }
            // falls through
        case 10:
            switch (measureUnitTo) {
            case 8:
                valueTo = (float) (valueFrom * 0.00018939393339678645);
                break;
            }
            break;
        case 4:
            switch (measureUnitTo) {
            case 5:
                valueTo = (float) (valueFrom / 1000.0);
                break;
            case 8:
                // Combines the 4-to-5 and 5-to-8 factors in one step; for example, 1000 gives 1 /
                // 1.609344 ≈ 0.621.
                valueTo = (float) (0.0010000000474974513 * valueFrom / 1.6093440055847168);
                break;
            case 10:
            	valueTo = (float) (valueFrom * 3.2808399200439453);
            	break;
            default:
                valueTo = (float) valueFrom;
                break;
            }
            break;

        case 5:
            switch (measureUnitTo) {
            case 4:
                valueTo = (float) (valueFrom * 1000.0);
                break;
            case 8:
                valueTo = (float) (valueFrom / 1.6093440055847168);
                break;
            default:
                valueTo = (float) valueFrom;
                break;
            }
            break;

        case 8:
            switch (measureUnitTo) {
            case 4:
                // Reverses the 4-to-8 and 5-to-8 cases; for example, 1 with target 4 gives
                // 1609.344.
                valueTo = (float) (valueFrom * 1.6093440055847168 * 1000.0);
                break;
            case 5:
                valueTo = (float) (valueFrom * 1.6093440055847168);
                break;
            default:
                valueTo = (float) valueFrom;
                break;
            }
            break;
        default:
            break;
        }
        return valueTo;
    }

    public static String formatWeight(Context context, float weight, boolean isMetricUnit) {
        if (isMetricUnit){
       	 // Formats with one decimal and no conversion, whereas formatWeightConverted scales
       	 // non-metric values first.
       	 return String.format("%.1f %s", weight , context.getString(AppResources.StringIds.kg_short));
       } else {
       	 return String.format("%.1f %s", weight , context.getString(AppResources.StringIds.lb_short));
       }
    }
    
    public static String formatHeight(Context context, float height, boolean isMetricUnit) {
    	if (context == null) {
    		return "";
    	}
    	
    	if (isMetricUnit) {
    		// Truncates the height to a whole number; for example, 180.9 gives "180" plus the
    		// short label.
    		return String.format((int)height + " %s", context.getString(AppResources.StringIds.cm_short));	
    	} else {
    		// Scales by 0.3937008, then splits the result into twelves with both parts truncated;
    		// for example, 180 gives 70.87, which becomes 5' 10''.
    		float cHeight = height * 0.3937008F;
    		int feet = (int)(cHeight / 12);
    		int inches = (int)(cHeight % 12);
    		return feet + "' " + inches + "''";
    	}
    	
    }

    public static String formatWeightConverted(Context context, float weight, boolean isMetricUnit) {
    	if (context == null) {
    		return "";
    	}
    	if (!isMetricUnit){
            // Non-metric weights are scaled by 2.2046 before formatting; for example, 70 becomes
            // "154.3" with the short pound label.
            weight *= 2.2046F;
        }
        if (isMetricUnit){
          return String.format("%.1f %s", weight , context.getString(AppResources.StringIds.kg_short));
        } else {
          return String.format("%.1f %s", weight , context.getString(AppResources.StringIds.lb_short));
        }
    }
    
    public static float getDistanceKm(double distance) {
        // Scales by 0.001, and also divides by 1.609 when the user setting is not metric; for
        // example, 5000 gives 5.0 or about 3.108.
        if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            return (float) (distance * 0.0010000000474974513 / 1.6089999675750732);
        } else {
            return (float) (distance * 0.0010000000474974513);
        }
    }
    
    
}
