package com.selbetia.toolkit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class iM3VersionHelper
{
    private iM3VersionHelper()
    {}

    /**
     * @return The versionName of the app's manifest, or null when the package is not found.
     */
    public static String getAppVersionName(Context context)
    {
        try
        {
            // Flags 0, because only the basic package info is needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            iM3Logger.w(e);
            return null;
        }
    }

    public static boolean isAtLeastSdkVersion(int sdkVersion)
    {
        // Also true at the given level itself: asking for 21 on a device at 21 answers true.
        return Build.VERSION.SDK_INT >= sdkVersion;
    }
}
