/*
 * Wraps the PushWoosh SDK in a lazily created singleton. getInstance registers the device for push
 * notifications, and the static helpers then send user tags, in-app events and screen-open events
 * through it. syncUserAndTags sets the PushWoosh user id, builds the tag map on a background
 * thread from the settings ViewModel, telephony and installed packages, and passes it to sendTags
 * on the main thread. Every static helper reads the shared static instance, so getInstance must
 * run first, and isEnabled also requires the project configuration flag. knownApps, filled once in
 * the static initializer, maps short aliases to package names for the installed_apps tag.
 */
package com.dradatro.android.common.util.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;
import com.pushwoosh.inapp.InAppFacade;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.twitter.TwitterAppProvider;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PushWooshHelper {
    /**
     * Shared template only: formatUtcDate clones it before setting the time zone. This leaves the
     * shared instance unchanged, because SimpleDateFormat keeps mutable state and buildTags runs
     * on a background thread.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * Set by the first getInstance call and never reset; isEnabled treats null as disabled.
     */
    protected static PushWooshHelper instance = null;
    /**
     * Maps an alias to a package name; getInstalledApps reports the alias of each package found on
     * the device.
     */
    protected static Map<String, String> knownApps = new HashMap();
    protected Context context;
    protected PushManager pushManager;

    static {
        // These two are added by hand because getAppAlias would turn "com.dradatro.android" into
        // "android" and "com.dradatro.android.pro2" into "pro2".
        knownApps.put("dradatro.lite", "com.dradatro.android");
        knownApps.put("dradatro.pro", "com.dradatro.android.pro2");
        // Each package is keyed by getAppAlias, so a later package with the same alias would
        // replace the earlier entry.
        registerPackage("com.dradatro.android.altimeter");
        registerPackage("com.dradatro.android.rbmc");
        registerPackage("com.dradatro.android.roadbike.pro");
        registerPackage("com.dradatro.android.mountainbike.lite");
        registerPackage("com.dradatro.android.mountainbike.pro");
        registerPackage("com.dradatro.android.sixpack.lite");
        registerPackage("com.dradatro.android.pedometer.lite");
        registerPackage("com.dradatro.android.pedometer.pro");
        registerPackage("com.dradatro.android.heartrate.lite");
        registerPackage("com.dradatro.android.heartrate.pro");
        registerPackage("com.dradatro.android.situp.lite");
        registerPackage("com.dradatro.android.situp.pro");
        registerPackage("com.dradatro.android.pushup.lite");
        registerPackage("com.dradatro.android.pushup.pro");
        registerPackage("com.dradatro.android.pullup.lite");
        registerPackage("com.dradatro.android.pullup.pro");
        registerPackage("com.deep.squat.exercise.master");
        registerPackage("com.dradatro.android.squats.pro");
        registerPackage("com.dradatro.android.music");
        registerPackage("com.dradatro.android.altimeter.pro");
        registerPackage("com.dradatro.android.roadbike.lite");
        registerPackage("com.dradatro.android.timer");
        registerPackage("com.dradatro.android.me.lite");
        registerPackage("com.dradatro.android.sleepbetter.lite");
        registerPackage("com.dradatro.android.butttrainer.lite");
        registerPackage("com.dradatro.android.libra.lite");
    }

    private static void registerPackage(String packageName) {
        knownApps.put(getAppAlias(packageName), packageName);
    }

    // Last package segment, or the last two segments when the package ends with ".pro" or ".lite".
    private static String getAppAlias(String packageName) {
        // Example: "com.dradatro.android.pullup.lite" first finds the dot before "lite", then
        // steps back to the dot before "pullup", giving "pullup.lite";
        // "com.dradatro.android.music" gives "music".
        String alias = null;
        int lastDot = packageName.lastIndexOf('.');
        // The lastDot > 0 check keeps the second search from starting at index -1 when the name
        // begins with a dot.
        if ((packageName.endsWith(".pro") || packageName.endsWith(".lite")) && lastDot > 0) {
            lastDot = packageName.lastIndexOf('.', lastDot - 1);
        }
        // A name without any dot leaves alias null.
        if (lastDot >= 0) {
            alias = packageName.substring(lastDot + 1);
        }
        return alias;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static PushWooshHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushWooshHelper(context);
        }
        return instance;
    }

    /**
     * Holds the application context so that the singleton does not keep an Activity alive. Setup
     * failures are only logged, and the object is still returned.
     */
    public PushWooshHelper(Context context) {
        this.context = context.getApplicationContext();
        try {
            this.pushManager = PushManager.getInstance(this.context);
            this.pushManager.onStartup(this.context);
            this.pushManager.registerForPushNotifications();
        } catch (Exception e) {
            AppLog.error("PushWoosh", "Couldn't initialize PushWoosh");
        }
    }

    /**
     * Does nothing when disabled or when tags is null, which is what a failed buildTags hands
     * over. The text sent to the log and the toast is numbered from 1, for example "sending
     * tags...\n[1] uidt --> '42'". The actual send is asynchronous, and its callback only logs the
     * outcome.
     */
    public static void sendTags(Map<String, Object> tags) {
        if (isEnabled() && tags != null) {
            int i;
            try {
                if (instance.isDebugLogEnabled()) {
                    AppLog.debug("PushWoosh", "sending tags...");
                }
                String realText = "sending tags...";
                // Keys are taken by position from keySet().toArray(), so the numbering follows the
                // map's iteration order.
                for (i = 0; i < tags.size(); i++) {
                    if (instance.isDebugLogEnabled()) {
                        AppLog.debug("PushWoosh", "[" + (i + 1) + "] " + tags.keySet().toArray()[i].toString() + " --> '" + tags.get(tags.keySet().toArray()[i].toString()) + "'");
                    }
                    realText = realText + "\n[" + (i + 1) + "] " + tags.keySet().toArray()[i].toString() + " --> '" + tags.get(tags.keySet().toArray()[i].toString()) + "'";
                }
                if (instance.isToastEnabled()) {
                    final String t = realText;
                    final Context context = instance.context;
                    // The toast is posted to the main looper because sendTags can be called from
                    // any thread.
                    new Handler(instance.context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, t, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                PushManager.sendTags(instance.context, tags, new SendPushTagsCallBack() {
                    @Override
                    public void taskStarted() {
                    }

                    @Override
                    public void onSentTagsSuccess(Map<String, String> map) {
                        AppLog.debug("PushWoosh", "tags sent successful");
                    }

                    @Override
                    public void onSentTagsError(Exception error) {
                        AppLog.error("PushWoosh", "couldn't send tags");
                    }
                });
            } catch (Exception e) {
                AppLog.errorWithThrowable("PushWoosh", "Exception while sending tags! ", e);
            }
        }
    }

    /**
     * Sets the user id first, then refreshes the tags. An empty or null uidt falls back to the
     * device HWID, so logged-out devices are still addressed individually.
     */
    public static void syncUserAndTags() {
        if (isEnabled()) {
            String uidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();
            if (TextUtils.isEmpty(uidt)) {
                AppLog.debug("PushWoosh", "setUserId uidt: <HWID> (not logged in)");
                String hwid = PushManager.getPushwooshHWID(instance.context);
                instance.pushManager.setUserId(instance.context, hwid);
            } else {
                AppLog.debug("PushWoosh", "setUserId uidt: " + uidt);
                instance.pushManager.setUserId(instance.context, uidt);
            }
            AppLog.debug("PushWoosh", "updating tags");
            // buildTags runs in doInBackground because it queries the package manager and
            // telephony. onPostExecute then runs on the main thread and passes the map to
            // sendTags, and a null map from an exception is dropped there.
            AsyncTask<Void, Void, Map<String, Object>> t = new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... params) {
                    AppLog.debug("PushWoosh", "loadTags start: " + System.currentTimeMillis());
                    try {
                        Map<String, Object> tags = PushWooshHelper.instance.buildTags();
                        return tags;
                    } catch (Exception e) {
                        AppLog.error("PushWoosh", "Exception loading pushwoosh tags! " + e.getMessage());
                        return null;
                    } finally {
                        AppLog.debug("PushWoosh", "loadTags end: " + System.currentTimeMillis());
                    }
                }

                @Override
                protected void onPostExecute(Map<String, Object> tags) {
                    sendLoadedTags(tags);
                }

                protected void sendLoadedTags(Map<String, Object> tags) {
                    super.onPostExecute(tags);
                    PushWooshHelper.sendTags(tags);
                }
            };
            t.execute(new Void[0]);
        }
    }

    /**
     * Unlike sendTags, this does not check isEnabled, so the static instance must already exist.
     * Null parameters are replaced with an empty map before posting, and the debug text is built
     * the same way as in sendTags.
     */
    public static void sendEvent(Activity activity, String event, Map<String, Object> parameters) {
        int i;
        if (instance.isDebugLogEnabled()) {
            AppLog.debug("PushWoosh", "sending event '" + event + "'...");
        }
        String realText = "sending event '" + event + "'...";
        if (parameters != null) {
            for (i = 0; i < parameters.size(); i++) {
                if (instance.isDebugLogEnabled()) {
                    AppLog.debug("PushWoosh", "[" + (i + 1) + "] " + parameters.keySet().toArray()[i].toString() + " --> '" + parameters.get(parameters.keySet().toArray()[i].toString()) + "'");
                }
                realText = realText + "\n[" + (i + 1) + "] " + parameters.keySet().toArray()[i].toString() + " --> '" + parameters.get(parameters.keySet().toArray()[i].toString()) + "'";
            }
        }
        if (instance.isToastEnabled() && activity != null) {
            final String t = realText;
            // runOnUiThread is used because the toast needs the UI thread, which is why the
            // activity must be non-null for this step.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, t, Toast.LENGTH_LONG).show();
                }
            });
        }
        InAppFacade.postEvent(activity, event, parameters == null ? new HashMap() : parameters);
    }

    /**
     * Ignores a null activity or an empty name; otherwise it posts a "screen_open" event whose
     * only parameter is screen_name.
     */
    public static void sendScreenOpen(Activity activity, String screenClassName) {
        if (activity != null && !TextUtils.isEmpty(screenClassName)) {
            Map<String, Object> parameters = new HashMap(1);
            parameters.put("screen_name", screenClassName);
            sendEvent(activity, "screen_open", parameters);
        }
    }

    /**
     * Requires both a created instance and the project flag, so it stays false until getInstance
     * has run.
     */
    public static boolean isEnabled() {
        return instance != null && isPushWooshEnabled();
    }

    protected static boolean isPushWooshEnabled() {
        return ApplicationStatus.getInstance().getProjectConfiguration().isPushWooshEnabled();
    }

    /**
     * Returns false here, so debug logging of tags and events only happens in a subclass that
     * overrides it.
     */
    protected boolean isDebugLogEnabled() {
        return false;
    }

    /**
     * Returns false here, so toasts only appear in a subclass that overrides it.
     */
    protected boolean isToastEnabled() {
        return false;
    }

    /**
     * Several values can be null: uidt and the dates when unset, the three list tags when empty,
     * and both carrier codes. login_method is lower-cased with Locale.US, so "Google+" becomes
     * "google+".
     */
    protected Map<String, Object> buildTags() {
        Map<String, Object> tags = new HashMap();
        tags.put("uidt", ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get());
        tags.put("first_name", ViewModel.getInstance().getSettingsViewModel().getUserSettings().firstName.get());
        tags.put("last_name", ViewModel.getInstance().getSettingsViewModel().getUserSettings().lastName.get());
        tags.put("gender", getGender());
        tags.put("first_app_session_at", formatUtcDate(ViewModel.getInstance().getSettingsViewModel().getAppSettings().firstAppStart.get()));
        tags.put("registered_at", getRegisteredAt());
        tags.put("age_group", getAgeGroup());
        tags.put("app_platform", "android");
        tags.put("app_feature_set", ApplicationStatus.getInstance().getProjectConfiguration().isPro() ? "pro" : "lite");
        tags.put("account_type", getAccountType());
        tags.put("login_method", getLoginMethod().toLowerCase(Locale.US));
        tags.put("connected_partner_apps", getConnectedPartnerApps());
        tags.put("connected_social_networks", getConnectedSocialNetworks());
        tags.put("installed_apps", getInstalledApps());
        tags.put("app_branch", ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch());
        addCarrierInfo(tags);
        return tags;
    }

    private String getRegisteredAt() {
        // Logged-out users get an empty string; otherwise the account creation time is formatted
        // in UTC.
        return !isLoggedIn() ? "" : formatUtcDate(ViewModel.getInstance().getSettingsViewModel().getUserSettings().createdAt.get());
    }

    /**
     * Null input gives null. For example, 0L gives "1970-01-01 00:00", in UTC whatever the device
     * time zone.
     */
    protected static String formatUtcDate(Long timeInMillis) {
        String formatted = null;
        if (timeInMillis != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(timeInMillis.longValue());
            SimpleDateFormat utcFormat = (SimpleDateFormat) dateFormat.clone();
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            formatted = utcFormat.format(calendar.getTime());
        }
        return formatted;
    }

    protected boolean isLoggedIn() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
    }

    /**
     * Only "m" and "f" are mapped; a logged-out user or any other stored value gives "unknown".
     */
    protected String getGender() {
        String retval = "unknown";
        if (!isLoggedIn()) {
            return retval;
        }
        retval = ViewModel.getInstance().getSettingsViewModel().getUserSettings().gender.get();
        if (retval.equals("m")) {
            return "male";
        }
        if (retval.equals("f")) {
            return "female";
        }
        return "unknown";
    }

    /**
     * Each test checks whether the age lies outside one band, so the first band containing it is
     * returned. For example, age 30 passes the 13–17 and 18–24 tests and returns "25-34", and age
     * 60 falls through to "55+". Logged-out users get "".
     */
    protected String getAgeGroup() {
        if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            return "";
        }
        int age = ViewModel.getInstance().getSettingsViewModel().getUserSettings().getAge();
        if (age < 13 || age > 17) {
            if (age < 18 || age > 24) {
                if (age < 25 || age > 34) {
                    if (age < 35 || age > 44) {
                        if (age < 45 || age > 54) {
                            return "55+";
                        }
                        return "45-54";
                    }
                    return "35-44";
                }
                return "25-34";
            }
            return "18-24";
        }
        return "13-17";
    }

    /**
     * The three gold statuses are passed through unchanged; any other status of a logged-in user
     * becomes "basic".
     */
    protected String getAccountType() {
        if (!isLoggedIn()) {
            return "not_logged_in";
        }
        String status = ViewModel.getInstance().getSettingsViewModel().getUserSettings().membershipStatus.get();
        if (status.equals("gold.gift")) {
            return "gold.gift";
        }
        if (status.equals("gold.paid")) {
            return "gold.paid";
        }
        if (status.equals("gold.trial")) {
            return "gold.trial";
        }
        return "basic";
    }

    /**
     * Logged-out users are forced to -1. Code 4 and any unmapped code also give "not_logged_in",
     * and buildTags lower-cases the result.
     */
    private String getLoginMethod() {
        int retval;
        if (isLoggedIn()) {
            retval = ViewModel.getInstance().getSettingsViewModel().getUserSettings().loginType.get().intValue();
        } else {
            retval = -1;
        }
        switch (retval) {
            case 1:
                return "Email";
            case 2:
                return "Facebook";
            case 3:
                return "Google+";
            case 5:
                return "Docomo";
            default:
                return "not_logged_in";
        }
    }

    /**
     * Returns null rather than an empty list when the user is logged out or no partner is
     * connected.
     */
    private List<String> getConnectedPartnerApps() {
        List<String> apps = null;
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (user.isUserLoggedIn()) {
            List<String> retVal = new ArrayList();
            if (user.isGoogleFitApiConnected.get().booleanValue()) {
                retVal.add("googlefit");
            }
            if (user.isDocomoConnected.get().booleanValue()) {
                retVal.add("docomo");
            }
            if (user.isMyFitnessPalConnected.get().booleanValue()) {
                retVal.add("myfitnesspal");
            }
            if (user.isJawboneConnected.get().booleanValue()) {
                retVal.add("jawbone");
            }
            if (retVal.size() > 0) {
                apps = retVal;
            }
        }
        return apps;
    }

    /**
     * Does not check login state, and returns null when nothing is connected.
     */
    private List<String> getConnectedSocialNetworks() {
        List<String> retval = new ArrayList();
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().hasFacebookAccessToken()) {
            retval.add("facebook");
        }
        if (TwitterAppProvider.getInstance(this.context).hasAccessToken()) {
            retval.add("twitter");
        }
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isGoogleDradatroConnected.get().booleanValue()) {
            retval.add("google_plus");
        }
        return retval.size() > 0 ? retval : null;
    }

    /**
     * The list order follows HashMap iteration over knownApps, so it is unspecified; null is
     * returned when none are installed.
     */
    private List<String> getInstalledApps() {
        List<String> retval = new ArrayList();
        for (Map.Entry<String, String> app : knownApps.entrySet()) {
            if (CommonUtils.isPackageInstalled(this.context, app.getValue())) {
                retval.add(app.getKey());
            }
        }
        return retval.size() > 0 ? retval : null;
    }

    /**
     * The network operator string is the MCC followed by the MNC. For example, "310260" gives mcc
     * "310" and mnc "260", while a 3-character string gives only an mcc. Both keys are always
     * written, with null when a code is unknown.
     */
    private void addCarrierInfo(Map<String, Object> tags) {
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService("phone");
        String mcc = null;
        String mnc = null;
        String networkOperator = tm == null ? null : tm.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() > 2) {
            mcc = networkOperator.substring(0, 3);
        }
        if (networkOperator != null && networkOperator.length() > 3) {
            mnc = networkOperator.substring(3);
        }
        tags.put("mobile_country_code", mcc);
        tags.put("mobile_network_code", mnc);
    }
}
