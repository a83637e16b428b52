package com.dradatro.android.common.data;

/**
 * Version of the installed app, as the manifest gives it.
 */
public class AppVersionInfo {

    public final String versionName;
    public final int versionCode;

    public AppVersionInfo(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
