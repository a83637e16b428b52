/*
 * Builds a list of up to maxApps sibling apps to suggest, each an AppEntry, leaving out any app
 * whose package or related packages are installed. collectApps clears and refills one static list
 * through addApp. addApp reads and writes the static currentPackage and uses hasApp to keep one
 * entry per name. Entries are tried in a fixed order, lite before pro, so the order of the calls
 * decides both the result and which edition appears. The returned list is the shared static list,
 * so the next collectApps call empties and rewrites what an earlier caller holds.
 */
package com.dradatro.android.common.util;

import android.content.Context;

import com.dradatro.android.common.AppResources;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsFinder {

	/**
	 * Public and mutable: changing it changes how many entries later collectApps calls keep, and
	 * every entry tried after the cap is reached is skipped.
	 */
	public static int maxApps = 6;
	private static ArrayList<AppEntry> apps = new ArrayList<InstalledAppsFinder.AppEntry>();
	/**
	 * Name of the entry whose main package is the running app; collectApps does not reset it, so
	 * it keeps its value across calls until another matching entry sets it.
	 */
	private static String currentPackage;

	public static List<AppEntry> collectApps(Context context) {
		apps.clear(); 

		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_dradatro_lite, AppResources.StringIds.dradatro_lite, "dradatro", false),
				"com.dradatro.android", "com.dradatro.android.pro2");
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_me, AppResources.StringIds.me, "me", false),
				"com.dradatro.android.me.lite");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_sixpack, AppResources.StringIds.sixpack, "sixpack", false),
				"com.dradatro.android.sixpack.lite");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_roadbike_lite, AppResources.StringIds.roadbike_lite, "roadbike", false),
				"com.dradatro.android.roadbike.lite", "com.dradatro.android.roadbike.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_mountainbike_lite, AppResources.StringIds.mountainbike_lite, "mountainbike", false),
				"com.dradatro.android.mountainbike.lite", "com.dradatro.android.mountainbike.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_sleep, AppResources.StringIds.sleep, "sleepbetter", false),
				"com.dradatro.android.sleepbetter.lite");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_butttrainer, AppResources.StringIds.butt_trainer, "butttrainer", false),
				"com.dradatro.android.butttrainer.lite");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_pedometer_lite, AppResources.StringIds.pedometer_lite, "pedometer", false),
				"com.dradatro.android.pedometer.lite", "com.dradatro.android.pedometer.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_libra, AppResources.StringIds.libra, "libra", false),
				"com.dradatro.android.libra.lite");
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_pushups_lite, AppResources.StringIds.pushups_lite, "pushups", false),
				"com.dradatro.android.pushup.lite", "com.dradatro.android.pushup.pro");
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_situps_lite, AppResources.StringIds.situps_lite, "situps", false),
				"com.dradatro.android.situp.lite", "com.dradatro.android.situp.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_heartrate_lite, AppResources.StringIds.heart_rate_lite, "heartrate", false),
				"com.dradatro.android.heartrate.lite", "com.dradatro.android.heartrate.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_nutritionquiz_lite, AppResources.StringIds.nutrition_quiz_lite, "NutritionQuiz", false),
				"com.dradatro.android.nutritionmyth.lite", "com.dradatro.android.nutritionmyth.pro");

		// Pro entries come after their lite counterparts, so hasApp lets a pro entry in only when
		// the lite entry with the same name was skipped.
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_dradatro_pro, AppResources.StringIds.dradatro_pro, "dradatro", true),
				"com.dradatro.android.pro2");
		// For roadbike: with neither edition installed, the lite entry is added and this pro entry
		// is refused as a duplicate name. With only roadbike.lite installed, the lite entry is
		// skipped and this pro entry is added.
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_roadbike_pro, AppResources.StringIds.roadbike_pro, "roadbike", true),
				"com.dradatro.android.roadbike.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_mountainbike_pro, AppResources.StringIds.mountainbike_pro, "mountainbike", true),
				"com.dradatro.android.mountainbike.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_pedometer_pro, AppResources.StringIds.pedometer_pro, "pedometer", true),
				"com.dradatro.android.pedometer.pro");

		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_squats_lite, AppResources.StringIds.squats_lite, "squats", false),
				"com.deep.squat.exercise.master", "com.dradatro.android.squats.pro");
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_pullups_lite, AppResources.StringIds.pullups_lite, "pullups", false),
				"com.dradatro.android.pullup.lite", "com.dradatro.android.pullup.pro");

		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_altimeter_lite, AppResources.StringIds.altimeter_lite, "altimeter", false),
				"com.dradatro.android.altimeter", "com.dradatro.android.altimeter.pro");

		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_pushups_pro, AppResources.StringIds.pushups_pro, "pushups", true),
				"com.dradatro.android.pushup.pro");
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_situps_pro, AppResources.StringIds.situps_pro, "situps", true),
				"com.dradatro.android.situp.pro");
		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_heartrate_pro, AppResources.StringIds.heart_rate_pro, "heartrate", true),
				"com.dradatro.android.heartrate.pro");		
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_squats_pro, AppResources.StringIds.squats_pro, "squats", true),
				"com.dradatro.android.squats.pro");
		addApp(context, new AppEntry(AppResources.DrawableIds.ic_launcher_pullups_pro, AppResources.StringIds.pullups_pro, "pullups", true),
				"com.dradatro.android.pullup.pro");

		addApp(context, new AppEntry(AppResources.ImageIds.ic_launcher_altimeter_pro, AppResources.StringIds.altimeter_pro, "altimeter", true),
				"com.dradatro.android.altimeter.pro");

		return apps;
	}

	/**
	 * The cap and the duplicate-name test come first. currentPackage is then recorded before the
	 * installed checks, so the running app's name is remembered even when its own entry is dropped
	 * by those checks.
	 */
	private static void addApp(Context context, AppEntry appEntry, String packageName, String... relatedPackages) {
		if (apps.size() < maxApps && !hasApp(appEntry.getName())) {
			if (packageName.equals(context.getPackageName())) {
				currentPackage = appEntry.getName();
			}

			// Besides the cap and name checks, an entry is added only when neither its package nor
			// any related package is installed; the lite dradatro entry is skipped if either
			// com.dradatro.android or com.dradatro.android.pro2 is present.
			if (CommonUtils.isPackageInstalled(context, packageName)) return;

			for (String relatedPackage : relatedPackages) {
				if (CommonUtils.isPackageInstalled(context, relatedPackage)) return;
			}

			// If the running app counts as installed, its own entry is dropped, and a later entry
			// with the same name goes to the front. For example, running com.dradatro.android
			// without pro2 installed puts the pro "dradatro" entry at index 0.
			if (appEntry.getName().equals(currentPackage)) {
				apps.add(0, appEntry); // always add current package at the start
			} else {
				apps.add(appEntry);
			}
		}
	}

	/**
	 * Matches the argument against each entry's name; null matches nothing.
	 */
	private static boolean hasApp(String packageName) {
		if (packageName != null) {
			for (AppEntry appEntry : apps) {
				if (packageName.equals(appEntry.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Icon and label are resource ids from AppResources; name groups the lite and pro editions of
	 * one app, and getEdition turns the pro flag into "pro" or "lite".
	 */
	public static class AppEntry {
		private int iconRes;
		private int labelRes;
		private final boolean pro;
		private final String name;

		public AppEntry(int iconRes, int labelRes, String name, boolean pro) {
			this.iconRes = iconRes;
			this.labelRes = labelRes;
			this.pro = pro;
			this.name = name;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getLabelRes() {
			return labelRes;
		}

		public String getEdition() {
			return (pro) ? "pro" : "lite";
		}

		public String getName() {
			return name;
		}
	}
}
