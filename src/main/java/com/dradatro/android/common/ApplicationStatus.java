package com.dradatro.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradatro.android.common.data.AppVersionInfo;

/**
 * Process-wide facts about the running app: its project configuration, the store it was built
 * for, its version and the client credentials for the server login. The app's Application sets
 * it up at start.
 */
public class ApplicationStatus {

    private static ApplicationStatus instance;

    private final ProjectConfiguration projectConfiguration;
    private final String marketName;
    private final String loginClientId;
    private final String appSecret;
    private final AppVersionInfo appInfo;

    private ApplicationStatus(Context context, ProjectConfiguration projectConfiguration, String marketName, String loginClientId, String appSecret) {
        this.projectConfiguration = projectConfiguration;
        this.marketName = marketName;
        this.loginClientId = loginClientId;
        this.appSecret = appSecret;
        AppVersionInfo info;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info = new AppVersionInfo(packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            info = new AppVersionInfo(null, 0);
        }
        this.appInfo = info;
    }

    /**
     * @param marketName store the app is built for: "GOOGLE", "BLACKBERRY", ...
     */
    public static ApplicationStatus initialize(Context context, ProjectConfiguration projectConfiguration, String marketName, String loginClientId, String appSecret) {
        instance = new ApplicationStatus(context, projectConfiguration, marketName, loginClientId, appSecret);
        return instance;
    }

    public static ApplicationStatus getInstance() {
        return instance;
    }

    public ProjectConfiguration getProjectConfiguration() {
        return projectConfiguration;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getLoginClientId() {
        return loginClientId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public AppVersionInfo getAppInfo() {
        return appInfo;
    }
}
