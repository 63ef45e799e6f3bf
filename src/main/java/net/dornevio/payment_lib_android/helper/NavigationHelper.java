/*
 * Opens a screen of the given class with an explicit intent that carries no extras.
 */
package net.dornevio.payment_lib_android.helper;

import android.app.Activity;
import android.content.Intent;

public class NavigationHelper {
    public static void startActivity(Activity activity, Class<? extends Activity> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
