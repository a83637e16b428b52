/*
 * Builds store links to the pro app and opens sibling apps or the developer page in the store.
 * Each opening method tries the most direct target first: the installed app, then the market:
 * scheme, then the Play Store web page. generateProAppStoreLink reads the project configuration to
 * choose between a templated redirect URL, with or without UTM tracking parameters, and a fixed
 * market URL.
 */
package com.dradatro.android.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.tracking.ApptimizeUtil;

public class AppLinkUtil
{
    /**
     * Enum constants containing app package names.
     */
    public enum DradatroAppPackage
    {
        DradatroLite("com.dradatro.android"),
        DradatroPro("com.dradatro.android.pro2"),
        AltimeterLite("com.dradatro.android.altimeter.lite"),
        AltimeterPro("com.dradatro.android.altimeter.pro"),
        PedometerLite("com.dradatro.android.pedometer.lite"),
        PedomterPro("com.dradatro.android.pedometer.pro"),
        PushUpsLite("com.dradatro.android.pushup.lite"),
        PushUpsPro("com.dradatro.android.pushup.pro"),
        SitUpsLite("com.dradatro.android.situp.lite"),
        SitUpsPro("com.dradatro.android.situp.pro"),
        PullUpsLite("com.dradatro.android.pullup.lite"),
        PullUpsPro("com.dradatro.android.pullup.pro"),
        SquatsLite("com.deep.squat.exercise.master"),
        SquatsPro("com.dradatro.android.squats.pro"),;

        /**
         * openProApp and isAppInstalled use this name to look up the installed package.
         */
        private final String packageName;

        private DradatroAppPackage(String packageName)
        {
            this.packageName = packageName;
        }

        public String getPackageName()
        {
            return packageName;
        }

    }

    /**
     * Null content is replaced before the template is filled. The campaign gets the A/B test
     * suffix when Apptimize is enabled. {base_url}, {platform}, {app_branch} and {app_feature_set}
     * are not replaced here and stay in the string passed to CommonUtils.processMobileUrl.
     */
    public static String generateProAppStoreLink(Context context, String campaign, String content, String targetAppBranch, String targetAppFeatureSet)
    {
        // String.replace throws on a null replacement. On the redirect path, targetAppBranch,
        // targetAppFeatureSet, campaign and the market name must therefore be non-null.
        if (content == null)
        {
            content = "";
        }

        if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled())
        {
            campaign += ApptimizeUtil.getInstance().getTestSuffix(campaign);
        }

        String url;
        if (ApplicationStatus.getInstance().getProjectConfiguration().isAppRedirectSupported())
        {
            String appStore = ApplicationStatus.getInstance().getMarketName();

            String baseUrl;

            // Only with tracking support does the template carry the utm_ parameters that campaign
            // and content fill in.
            if (ApplicationStatus.getInstance().getProjectConfiguration().isAppTrackingSupported())
            {
                baseUrl = "https://{base_url}/apps/{platform}/{target_app_branch}/{target_app_feature_set}?utm_source={app_branch}.{app_feature_set}&utm_medium={platform}&utm_campaign={campaign}&utm_content={content}";
            }
            else
            {
                baseUrl = "https://{base_url}/apps/{platform}/{target_app_branch}/{target_app_feature_set}";
            }
            
            // Example: branch pushup and feature set pro turn the path into
            // /apps/{platform}/pushup/pro before processMobileUrl runs.
            url = baseUrl
                    .replace("{target_app_branch}", targetAppBranch)
                    .replace("{target_app_feature_set}", targetAppFeatureSet)
                    .replace("{app_store}", appStore)
                    .replace("{campaign}", campaign)
                    .replace("{content}", content);

            url = CommonUtils.processMobileUrl(context, url);
        }
        else
        {
            // Without redirect support the configured market URL is returned unchanged, so
            // campaign and content have no effect.
            url = ApplicationStatus.getInstance().getProjectConfiguration().getProAppMarketUrl();
        }

        Log.d(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "AppLinkUtil::generateProAppStoreLink, url: " + url);

        return url;
    }

    public static void openProApp(Context c, final DradatroAppPackage app)
    {
        String pkgToOpen = app.getPackageName();

        PackageManager pm = c.getPackageManager();
        // A launch intent exists only for a package with a launcher activity, so this lookup also
        // serves as the installed check.
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgToOpen);

        if (launchIntent != null)
        {
            c.startActivity(launchIntent);
        }
        else
        {
            try
            {
                // The app is not installed, so open its store listing through the market: scheme
                // first.
                c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgToOpen)));
            }
            catch (ActivityNotFoundException anf)
            {
                // Reached when no app handles market: links. If nothing handles the web URL
                // either, this ActivityNotFoundException propagates to the caller.
                c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgToOpen)));
            }
        }
    }

    public static boolean isAppInstalled(Context c, DradatroAppPackage app)
    {
        PackageManager pm = c.getPackageManager();

        // Unlike AppInstalledChecker, an installed package without a launcher activity counts as
        // not installed here.
        Intent launchIntent = pm.getLaunchIntentForPackage(app.getPackageName());

        return launchIntent != null;
    }

    public static void openDeveloperPage(Context c)
    {
        String googlePlayId = "YOUR_GOOGLE_PLAY_DEVELOPER_ID";

        // Only the Google Play market is supported. The name is compared ignoring case, and any
        // other market makes this throw before an intent is built.
        if (!"GOOGLE".equalsIgnoreCase(ApplicationStatus.getInstance().getMarketName()))
        {
            throw new RuntimeException("Wrong Market");
        }

        Intent i;
        try
        {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + googlePlayId));
            c.startActivity(i);
        }
        catch (ActivityNotFoundException anf)
        {
            // Web fallback for when no app handles market: links. A failure here propagates.
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + googlePlayId));
            c.startActivity(i);
        }
    }
}
