/*
 * Writes debug and info lines to logcat, all under the single tag Logger.
 */
package net.dornevio.payment_lib_android.logging;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }
}
