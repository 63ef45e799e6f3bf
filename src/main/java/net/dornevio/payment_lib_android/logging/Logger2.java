/*
 * A second logger, shared as one eager instance, that writes debug and warning lines to logcat
 * under the tag Logger2.
 */
package net.dornevio.payment_lib_android.logging;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "Logger2";
    private static final Logger2 instance = new Logger2();

    public static Logger2 getInstance() {
        return instance;
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void warn(String msg) {
        Log.w(TAG, msg);
    }
}
