/*
 * Runs the steps that follow a login. It refreshes the UI configuration and records the installed
 * version code. It then starts the configured main activity and, depending on settings, the
 * what's-new and onboarding screens. It also carries a stack of parent activity class names
 * through the "parentActivityList" intent extra. restoreParentActivities pops the last name into
 * parentActivityClass, and navigateToParentActivity starts that class with the rest of the list,
 * so restore must run first. The static shouldShowWhatsNew writes the stored version fields
 * whenever it returns true.
 */
package com.dradatro.android.common.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.WhatsNewConfiguration;
import com.dradatro.android.common.ui.activities.RegistrationAdditionsActivity;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PostLoginFlowHelper
{
    /**
     * Holds the names left after the top one is popped; they are passed on so that the next
     * activity can pop again.
     */
    private ArrayList<String> parentActivityNames;
    /**
     * Stays null until a name is resolved, and navigateToParentActivity does nothing while it is
     * null.
     */
    private Class<?> parentActivityClass=null;

    private final Activity activity;

    public PostLoginFlowHelper(Activity activity)
    {
        this.activity=activity;
    }

    public void restoreParentActivities(){
        if(activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("parentActivityList"))
        {
            try
            {
                parentActivityNames = activity.getIntent().getExtras().getStringArrayList("parentActivityList");
                // For the list [A, B, C], the class becomes C and the list becomes [A, B]. If C
                // cannot be loaded, remove is never reached, so the class stays null and the list
                // keeps all three names.
                if(!parentActivityNames.isEmpty())
                {
                    parentActivityClass = Class.forName(parentActivityNames.get(parentActivityNames.size() - 1));
                    parentActivityNames.remove(parentActivityNames.size() - 1);
                }
            } catch (ClassNotFoundException e)
            {
            }
        }
    }

    public void navigateToParentActivity(){
        if(parentActivityClass != null)
        {
            Intent intent = new Intent(activity,parentActivityClass);
            intent.putStringArrayListExtra("parentActivityList", parentActivityNames);
            activity.startActivity(intent);
        }
    }

    public void startPostLoginFlow(boolean startMainActivity)
    {
        ApplicationStatus.getInstance().getProjectConfiguration().updateUi(activity);
        WhatsNewConfiguration appStartConfig = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();

        //determine if user is already logged in
        GeneralSettings generalSettings = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        boolean isUserLoggedIn = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
        // Must be computed before the version code is stored below. shouldShowWhatsNew
        // compares the stored code with the installed one and would always see them equal
        // afterwards.
        boolean showWhatsNew = shouldShowWhatsNew(activity);
        // Onboarding is shown only to a logged-in user, and only when it is enabled and at least
        // one feature name is configured.
        boolean showOnboarding = isUserLoggedIn && appStartConfig.isOnboardingEnabled() && !appStartConfig.getFeatureNames().isEmpty();

        //update version code
        try
        {
            // Stores the installed version code; if the package lookup fails, the previous value
            // is kept.
            generalSettings.versionCode.set(activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionCode);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        //determine main activity
        Class<?> mainActivityClass = null;

        try {
            mainActivityClass = Class.forName(appStartConfig.getMainActivityClassName());
        } catch (ClassNotFoundException e) {
            Log.e(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "PostLoginFlowHelper::start, cannot find main activity class " + appStartConfig.getMainActivityClassName());
        }

        // Without a resolvable main activity nothing at all is started, including what's-new and
        // onboarding, although the version code was already stored.
        if (mainActivityClass == null)
            return;

        if (startMainActivity) {
            Intent intent = new Intent(activity, mainActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("consecutiveLogin", true);
            activity.startActivity(intent);
        }

        // What's-new and onboarding are started after the main activity, in that order, and both
        // can be started in one call.
        if (showWhatsNew)
            activity.startActivity(new Intent(activity, WhatsNewActivity.class));

        if (showOnboarding)
            activity.startActivity(new Intent(activity, RegistrationAdditionsActivity.class));
    }

    public static boolean shouldShowWhatsNew(Context context) {
        WhatsNewConfiguration whatsNewConfig = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
        GeneralSettings generalSettings = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        int lastSeenWhatsNewVersion = generalSettings.lastSeenWhatsNewVersion.get();
        int versionCode = whatsNewConfig.getVersionCode();

        // Returns false when the configuration's what's-new version was already seen, and also
        // when it has no pages.
        if (lastSeenWhatsNewVersion == versionCode)
            return false;

        if (whatsNewConfig.getWhatsNewViewModels() == null || whatsNewConfig.getWhatsNewViewModels().size() == 0)
            return false;

        //don't display for blackberry
        if (ApplicationStatus.getInstance().getMarketName().equals("BLACKBERRY"))
            return false;

        // Returns true in two cases, and both need an installed code above the stored one. Either
        // the stored code is not -1, or it is -1 and isUpgrade is set. For example, stored 10 and
        // installed 12 gives true, and both fields are updated. Stored -1 without isUpgrade gives
        // false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int currentVersionCode = packageInfo.versionCode;

            int lastKnownVersionCode = generalSettings.versionCode.get();
            if (lastKnownVersionCode < currentVersionCode && lastKnownVersionCode != -1) {
                //update version code (last shown version), but only if we had stored before
                generalSettings.lastSeenWhatsNewVersion.set(versionCode);
                generalSettings.versionCode.set(currentVersionCode);
                return true;
            }

            //we have not stored yet -> did we update?
            if (lastKnownVersionCode < currentVersionCode && lastKnownVersionCode == -1 && generalSettings.isUpgrade.get()) {
                generalSettings.lastSeenWhatsNewVersion.set(versionCode);
                generalSettings.versionCode.set(currentVersionCode);
                return true;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // can safely be ignored
        }

        return false;
    }
}
