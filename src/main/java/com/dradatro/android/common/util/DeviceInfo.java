/*
 * Reads device details from Build, TelephonyManager and the default Display and returns them as
 * ready-to-show strings or arrays. The Build getters never return null: a missing field becomes an
 * empty string, or plain "Android" for the OS version, so callers can concatenate the results
 * directly.
 */
package com.dradatro.android.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfo {
	/**
	 * Maps a manufacturer key to model names and is filled once in the static block; entries are
	 * kept as written, in mixed case.
	 */
	private static Map<String, List<String>> knownModels = new HashMap<String, List<String>>();

	static {
		knownModels.put("samsung", Arrays.asList("gt-i9100", "gt-i9300", "gt-i9250", "galaxy nexus", "gt-i9500", 
				"gt-i9505", "gt-i9305", "gt-i9308", "GT-N7100", "GT-N7105", "GT-I8190", "\tGT-N7000"));
		knownModels.put("sony ericsson", Arrays.asList("e15a", "LT26i"));
		knownModels.put("sony", Arrays.asList("C6603"));
		knownModels.put("lge", Arrays.asList("nexus 4", "nexus 5"));
	}

	public static String getManufacturer() {
		String manufacturer = Build.MANUFACTURER;
		return (manufacturer == null) ? "" : manufacturer;
	}

	public static String getModel() {
		String model = Build.MODEL;
		return (model == null) ? "" : model;
	}

	public static String getOsVersion() {
		String osVersion = Build.VERSION.RELEASE;
		return (osVersion == null) ? "Android" : "Android " + osVersion;
	}

	public static String[] getSimInfo(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String operator = manager.getSimOperator();
		// The result is {operator name, first three digits, remaining digits} of the SIM operator
		// code. For "12345" that is {name, "123", "45"}, and a code shorter than three characters
		// leaves both digit slots empty.
		String[] infos = new String[] {"", "", ""};
		infos[0] = manager.getSimOperatorName();

		if (operator != null && operator.length() >= 3) {
			infos[1] = operator.substring(0, 3);
			if (operator.length() >= 4) {
				infos[2] = operator.substring(3);
			}
		}
		return infos;
	}

	@TargetApi(13)
	public static int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width, height;
		// getSize exists from API 13, so older releases fall back to getWidth and getHeight;
		// @TargetApi leaves that choice to this runtime check.
		if (CommonUtils.getSdkVersion() >= 13){
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}
		else {
			width = display.getWidth();
			height = display.getHeight();
		}
		return new int[] { width, height };
	}
	
	public static String getScreenResolution(Context context) {
		int[] screenSize = getScreenSize(context);
		int width = screenSize[0];
		int height = screenSize[1];
		// Width comes first, so a 1080 by 1920 screen gives "1080x1920".
		return String.valueOf(width) + "x" + String.valueOf(height);
	}
}
