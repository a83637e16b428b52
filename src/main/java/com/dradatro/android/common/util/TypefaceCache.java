/*
 * Loads typefaces from the app's assets by file name and keeps each one for the life of the
 * process. Holding the map's lock makes concurrent callers asking for one name share a single
 * load.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

	private static final Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	public static Typeface loadTypeface(Context context, String fontName) {
		
		synchronized (typefaceCache) {
			
			if (!typefaceCache.containsKey(fontName)) {
				Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
				typefaceCache.put(fontName, typeface);
			}
			return typefaceCache.get(fontName);
		}
	}
}
