/*
 * Maps string keys to local values: group type names to BadgeGroupType, and app keys to a
 * localized app name or a lite launcher icon resource. Matching is exact and case-sensitive, and a
 * null key throws NullPointerException from equals.
 */
package com.dradatro.android.gamification.util;

import android.content.Context;

import com.dradatro.android.gamification.R;
import com.dradatro.android.gamification.data.BadgeGroup.BadgeGroupType;

public class BadgeUtils {
	/**
	 * Unknown keys, such as "Stack" with a capital letter, give null, so callers must handle a
	 * missing type.
	 */
	public static BadgeGroupType parseGroupType(String type) {
		return type.equals("stack") ? BadgeGroupType.Stack :
			   type.equals("milestone") ? BadgeGroupType.Milestone : 
			   type.equals("normal") ? BadgeGroupType.Normal :
			   null;
	}
	
	public static String getAppName(Context context, String appName) {
		int appNameResId = 0;
		if (appName.equals("dradatro")) {
			appNameResId = R.string.gamification_app_name_dradatro;
		} else if (appName.equals("pullups")) {
			appNameResId = R.string.gamification_app_name_pullups;
		} else if (appName.equals("pushups")) {
			appNameResId = R.string.gamification_app_name_pushups;
		} else if (appName.equals("situps")) {
			appNameResId = R.string.gamification_app_name_situps;
		} else if (appName.equals("squats")) {
			appNameResId = R.string.gamification_app_name_squats;
		}
		
		// An id of 0 means no key matched; returning the empty string avoids getString, which
		// throws for an id that names no resource.
		String appNameString = appNameResId != 0 ? context.getString(appNameResId) : "";
		return appNameString;
	}

	public static int getAppIconRes(String applicationName) {
		// Returns 0, meaning no drawable, for names without a lite icon, including dradatro.
		return applicationName.equals("pullups") ? R.drawable.ic_launcher_pullups_lite : 
			   applicationName.equals("pushups") ? R.drawable.ic_launcher_pushups_lite :
			   applicationName.equals("situps") ? R.drawable.ic_launcher_situps_lite :
			   applicationName.equals("squats") ? R.drawable.ic_launcher_squats_lite :
			   0;
	}
}
