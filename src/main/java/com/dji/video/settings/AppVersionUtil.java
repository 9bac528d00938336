/*
 * Reads the app's version details. The version code comes from the installed package's info, and
 * the version name from the app_version string resource, not from the package.
 */
package com.dji.video.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dji.video.R;

public class AppVersionUtil {
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo("com.dji.video", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Config", e.getMessage());
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        return context.getResources().getString(R.string.app_version);
    }
}
