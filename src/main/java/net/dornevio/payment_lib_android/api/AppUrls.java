/*
 * Holds public, mutable static settings. baseUrl is read when an ApiClient is built, and again
 * whenever a request's base URL is swapped.
 */
package net.dornevio.payment_lib_android.api;

public class AppUrls {
    public static String baseUrl = "https://app.example";

    public static String wechatAppId = "YOUR_WECHAT_APP_ID";

    public static String privacyPagePath = "/privacy.html";

    public static String appInfoPath = "/hnpa-car-preauth-soa/app/getAppInfo?type=android";

}
