/*
 * Offers one instance for every caller to share, built eagerly when the class loads.
 */
package net.dornevio.payment_lib_android.api;

/**
 * The presenters' shared request data; it holds nothing yet.
 */
public class RequestDataManager {
    private static final RequestDataManager instance = new RequestDataManager();

    public static RequestDataManager getInstance() {
        return instance;
    }
}
