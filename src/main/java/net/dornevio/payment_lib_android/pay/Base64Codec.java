/*
 * Converts between bytes and base64 text with the platform codec.
 */
package net.dornevio.payment_lib_android.pay;

import android.util.Base64;

/**
 * Plain base64, for keys, signatures and images.
 */
public class Base64Codec {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
