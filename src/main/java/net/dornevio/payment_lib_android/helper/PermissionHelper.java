/*
 * Shows a dialog that explains a missing permission and has one button, which opens this app's
 * system details page.
 */
package net.dornevio.payment_lib_android.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class PermissionHelper {
    /**
     * Tells why a permission is needed and offers this app's settings page, where it can be granted.
     */
    public static void showPermissionDialog(final Activity activity, String message, boolean cancelable) {
        // The package URI names this app, so settings opens its own page. With cancelable false,
        // that button is the only way out of the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }
}
