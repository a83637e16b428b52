/*
 * Reports whether a package is installed by asking the PackageManager for its info.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstalledChecker
{

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled;
        try
        {
            // Only whether this call throws matters. The returned info is discarded, and
            // NameNotFoundException means the package is not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isInstalled = true;
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            isInstalled = false;
        }
        return isInstalled;
    }

}
