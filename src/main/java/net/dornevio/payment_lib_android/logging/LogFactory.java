/*
 * Hands every caller the same Logger, built once when the class loads.
 */
package net.dornevio.payment_lib_android.logging;

public class LogFactory {
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }
}
