/*
 * Supplies the app's RetrofitClientBase, built on AppUrls.baseUrl. getInstance lazily creates one
 * shared client, while newInstance always builds a fresh client, with its own HTTP stack, and
 * makes it the shared one.
 */
package net.dornevio.payment_lib_android.api;

public class ApiClient extends RetrofitClientBase{

    private ApiClient() {

    }

    private static ApiClient instance;

    public static ApiClient newInstance() {
        instance = new ApiClient();
        return instance;
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }


    @Override
    public String getBaseUrl() {
        return AppUrls.baseUrl;
    }
}
