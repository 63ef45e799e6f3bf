/*
 * Looks up the status bar height in the framework's resources by name, since it isn't a public
 * android.R constant.
 */
package net.dornevio.payment_lib_android.helper;

import android.app.Activity;

public class StatusBarUtil {
    /**
     * The framework's status_bar_height in pixels, 0 where it has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
