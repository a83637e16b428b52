package com.dradatro.android.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.ui.activities.WebViewRedirectActivity;
import com.dradatro.android.common.util.logging.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;

import net.simonvt.numberpicker.NumberPicker;

/**
 * A collection of utility functions.
 * 
 */
public class CommonUtils
{

	@SuppressLint("NewApi")
	public static void openUrl(Context context, String url)
	{
		// A null package leaves the choice of app to the system.
		CommonUtils.openUrlInPackage(context, url, null);
	}

	@SuppressLint("NewApi")
	public static void openUrlInPackage(Context context, String url, String pkg)
	{
		// If no activity can handle the intent, the exception is swallowed and nothing opens.
		try
		{
			// URLs containing "apps/android" go to WebViewRedirectActivity in the REDIRECT_URL
			// extra. All others use ACTION_VIEW.
			if (url.contains("apps/android"))
			{
				Intent intent = new Intent(context, WebViewRedirectActivity.class);
				intent.putExtra("REDIRECT_URL", url);
				if (pkg != null)
					intent.setPackage(pkg);

				// ActivityOptions and startActivity(Intent, Bundle) exist from API 16 on, so the
				// fade-in animation is only used there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					Bundle options = ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, 0).toBundle();
					context.startActivity(intent, options);
				} else
					context.startActivity(intent);
			} else
			{
				// open a url and let the system decide, which app to use
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (pkg != null)
					intent.setPackage(pkg);

				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e)
		{
		}
	}


	/**
	 * The result is truncated, e.g. 3 dp at density 1.5 gives 4.5, which becomes 4.
	 */
	public static int dpToPx(Context context, float dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return (int)(dp * density);
	}

	/**
	 * Returns true, when network connection is available.
	 * 
	 * @param context
	 *            Context
	 * 
	 * @return true, if network connection is available.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting already counts as available.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static final int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Replacement for: Arrays.asList(obj).contains(obj2)
	 * 
	 * @param array
	 *            the array to search the element in
	 * @param object
	 *            the object to search for
	 * @return <code>true</code> if the array contains the searched element
	 * 
	 * @see #indexOf(Object[], Object)
	 */
	public static <T> boolean contains(T[] array, T object)
	{
		return indexOf(array, object) != -1;
	}

	/**
	 * Replacement for: Arrays.asList(obj).indexOf(obj2)<br/>
	 * If <code>T</code> is <code>String</code> it uses <code>String.equals()</code> to compare the objects else it uses
	 * <code>==</code>.
	 * 
	 * 
	 * @param array
	 *            the array to search the element in
	 * @param object
	 *            the object to search for
	 * @return the index of the found element or -1 if the object could not be found in the array
	 * 
	 * @see #contains(Object[], Object)
	 */
	public static <T> int indexOf(T[] array, T object)
	{
		// A null array or null object always yields -1. The comparison mode depends on the type of
		// object, not of the array.
		int ret = -1;
		int i = 0;
		if (array != null && object != null)
		{
			if (object instanceof String)
			{
				for (T tmpObject : array)
				{
					if (tmpObject != null)
					{
						if (tmpObject.equals(object))
						{
							ret = i;
							break;
						}
					}
					i++;
				}
			} else
			{
				for (T tmpObject : array)
				{
					if (tmpObject != null)
					{
						if (tmpObject == object)
						{
							ret = i;
							break;
						}
					}
					i++;
				}
			}
		}
		return ret;
	}

	/**
	 * Download drawable from given url.
	 * 
	 * @param url
	 *            The url to the drawable file.
	 * @return the downloaded drawable, or null if it could not be loaded
	 */
	public static Drawable downloadDrawable(String url)
	{
		Drawable draw = null;
		if (!DateUtils2.isEmpty(url))
		{
			try
			{
				URL myUrl = new URL(url);
				URLConnection urlConn = myUrl.openConnection();
				urlConn.connect();
				InputStream ins = urlConn.getInputStream();
				try
				{
					// Any failure (bad URL, I/O or decoding) is logged and leaves the result null.
					draw = Drawable.createFromStream(ins, "src");
				} finally
				{
					ins.close();
				}
			} catch (Exception e)
			{
				AppLog.errorWithThrowable("Util", "DradatroUtils::downloadDrawable, failed", e);
			}
		}
		return draw;
	}

	/**
	 * Replaces placeholders in given url, so it can be opened on device with correct device, language, etc. Supported
	 * placeholders:
	 * <ul>
	 * <li>{base_url}</li>
	 * <li>{platform}</li>
	 * <li>{app_key}</li>
	 * <li>{app_branch}</li>
	 * <li>{app_feature_set}</li>
	 * </ul>
	 * 
	 * @param context
	 *            Context
	 * @param url
	 *            url to replace placholders in
	 * @return processed url, to be opened in a browser.
	 */
	public static String processMobileUrl(Context context, String url)
	{
		String ret = null;
		if (!DateUtils2.isEmpty(url))
		{
			ProjectConfiguration config = ApplicationStatus.getInstance().getProjectConfiguration();
			// A custom environment takes precedence over production. If neither is set, this
			// default base URL is used.
			String baseUrl = "http://gate.fitness-tracker.example:8080";
			if (config.useCustomEnviroment())
				baseUrl = config.getCustomBaseUrlProduction();
			else if (config.useProductionEnvironment())
				baseUrl = "http://www.fitness-tracker.example";
			// Both the http and https forms of the placeholder are replaced, and the scheme comes
			// from baseUrl.
			ret = url.replace("http://{base_url}", baseUrl).replace("https://{base_url}", baseUrl);
			ret = ret.replace("{platform}", "android");
			// Dots in the package name become underscores, e.g. "a.b.c" becomes "a_b_c".
			ret = ret.replace("{app_key}", context.getApplicationInfo().packageName.replace(".", "_"));
			ret = ret.replace("{app_branch}", config.getTargetAppBranch());
			ret = ret.replace("{app_feature_set}", config.isPro() ? "pro" : "lite");
			AppLog.debug(config.getApplicationLogTag(), "DradatroUtils::processMobileUrl, result: " + ret);
		}
		// Stays null when the url check above fails.
		return ret;
	}



	public static boolean isConnectedOrConnecting(final ConnectivityManager cm)
	{
		// A null manager or no active network gives false.
		return cm != null && cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
	}

	/**
	 * An empty argument list returns true.
	 */
	public static boolean allNotNull(Object... arguments)
	{
		for (Object argument : arguments)
			if (argument == null)
				return false;
		return true;
	}

	public static void logError(Object object, String errorMessage, Throwable exception)
	{
		// Stack frame 1 is the method that called logError, giving "ClassName::callerMethod".
		String errorFullMessage = object.getClass().getName() + "::" + new Exception().getStackTrace()[1].getMethodName();
		if (errorMessage != null && errorMessage.length() > 0)
			errorFullMessage += ": " + errorMessage;
		if (exception != null)
			AppLog.errorWithThrowable(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), errorFullMessage, exception);
		else
			AppLog.error(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), errorFullMessage);
	}

	/**
	 * Check if a package is installed on this device.
	 * 
	 * @param context
	 *            Context
	 * @param packageName
	 *            canonical name of package e.g. "de.endomondo.myapp"
	 * @return true if such package is installed
	 */
	public static boolean isPackageInstalled(final Context context, String packageName)
	{
		PackageInfo pi = getPackageInfo(context, packageName);
		return pi != null;
	}

	/**
	 * Get package info for a specific package name.
	 * 
	 * @param context
	 *            Context
	 * @param packageName
	 *            canonical name of package e.g. "de.endomondo.myapp"
	 * @return PackageInfo or null if not found
	 */
	public static PackageInfo getPackageInfo(final Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try
		{
			// An unknown package throws NameNotFoundException, which is mapped to a null result.
			pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return pi;
	}

	public static boolean isNotUsOrUk(Locale loc)
	{
		try
		{
			// getISO3Country throws MissingResourceException when no three-letter code exists.
			// Such locales count as neither US nor UK.
			final String iso3Country = loc.getISO3Country();
			return !(iso3Country.equalsIgnoreCase(Locale.US.getISO3Country()) || iso3Country.equalsIgnoreCase(Locale.UK.getISO3Country()));
		} catch (MissingResourceException e)
		{
			return true;
		}
	}

	public static boolean isNotUs(Locale loc)
	{
		try
		{
			final String iso3Country = loc.getISO3Country();
			return !(iso3Country.equalsIgnoreCase(Locale.US.getISO3Country()));
		} catch (MissingResourceException e)
		{
			return true;
		}
	}

	public static int usOrUkFlag(Locale loc)
	{
		try
		{
			final String iso3Country = loc.getISO3Country();
			// 1 for US or UK, otherwise 0, including when the country code cannot be resolved.
			return iso3Country.equalsIgnoreCase(Locale.US.getISO3Country()) || iso3Country.equalsIgnoreCase(Locale.UK.getISO3Country()) ? 1 : 0;
		} catch (MissingResourceException e)
		{
			return 0;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean isTablet(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			} else if (context != null)
			{
				// From API 14 on, a smallest screen width of at least 600 dp counts as a tablet.
				// Older versions always return false.
				return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
			}
		}

		return false;
	}

	public static final boolean isSameTime(Calendar left, Calendar right)
	{
		// Two nulls are equal. Only the instant is compared, so different time zones with the same
		// millis are equal.
		if (left == null && right == null)
			return true;
		else if (left == null || right == null)
			return false;
		else
			return left.getTimeInMillis() == right.getTimeInMillis();
	}

	/**
	 * Returns the height of the current status bar
	 * 
	 * @return the status bar height in pixels, or 0 if it is unknown
	 */
	public static final int getStatusBarHeight(Context context)
	{
		int result = 0;
		// status_bar_height is a platform dimen looked up by name. If it is missing, the result is
		// 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static String getCountryCode(final Context context)
	{

		final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Get the current user's country code
		String countryCode = null;
		// The network country is used only on phones that report a non-empty one. Network ISO
		// codes are lowercase and Locale codes uppercase, so the case of the result depends on the
		// source.
		if (tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || TextUtils.isEmpty(tm.getNetworkCountryIso()))
		{
			// no network country available, fall back to the default locale
			final Locale currentLocale = Locale.getDefault();
			countryCode = currentLocale.getCountry();
		} else
		{
			countryCode = tm.getNetworkCountryIso();
		}
		return countryCode;
	}

	public static void normalizePickerValues(NumberPicker... pickers)
	{
		for (NumberPicker picker : pickers)
		{
			try
			{
				// Takes the number typed in the edit field, which may differ from the picker's
				// value. Non-numeric text leaves the picker unchanged.
				final int last = Integer.parseInt(picker.getEditTextView().getText().toString());
				if (picker.getValue() != last)
					picker.setValue(last);
			} catch (NumberFormatException e)
			{
			}
		}
	}

	public static void initImageLoader(Application application)
	{
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		// 100 * 1024 * 1024 = 104,857,600 bytes.
		final int cacheSize = 100 * 1024 * 1024;

		DiskCache cache = null;
		String cachePath = StorageUtils.getCachePath(application);
		// Falls back to InternalDiskCache when there is no cache path or the LRU cache cannot be
		// opened.
		if (cachePath == null)
			cache = new InternalDiskCache(application);
		else
		{
			try
			{
				cache = new LruDiskCache(new File(cachePath), DefaultConfigurationFactory.createFileNameGenerator(), cacheSize);
			} catch (IOException e)
			{
				e.printStackTrace();
				cache = new InternalDiskCache(application);
			}
		}

		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(application).defaultDisplayImageOptions(defaultOptions).diskCache(cache).build();

		ImageLoader.getInstance().init(imageLoaderConfiguration);
	}
}
