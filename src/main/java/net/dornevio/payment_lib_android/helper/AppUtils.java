/*
 * Reads the app's own package info to report its version name.
 */
package net.dornevio.payment_lib_android.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * The manifest's versionName, or "" if the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra data. versionName itself is null if the manifest sets
            // none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
