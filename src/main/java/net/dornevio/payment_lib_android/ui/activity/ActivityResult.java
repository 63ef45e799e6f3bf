/*
 * Plain holder pairing an integer code and data with a nested message-and-payload result.
 */
package net.dornevio.payment_lib_android.ui.activity;

public class ActivityResult {
    public Object data;
    public int code;
    public Payload result;

    public static class Payload {
        public String message;
        public Object payload;
    }
}
