/*
 * Drives MainActivity under Robolectric by playing the page side of its JavaScript bridge. call()
 * sends a handler message through the WebViewClient's URL hook, as the page script would, and
 * answer() reads the response that the activity evaluated back into the platform WebView. The
 * tests then check the activity that was started, the result fed back, the permission request or
 * the JSON answer. Every call uses callback id cb_1, so answer() sees only the latest response.
 */
package net.dornevio.payment_lib_android.ui.activity

import android.Manifest.permission.READ_CONTACTS
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.api.AppUrls
import net.dornevio.payment_lib_android.ui.widget.jsbridge.BridgeWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity: MainActivity
    private val webView: BridgeWebView
    private val system: android.webkit.WebView

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity. READ_CONTACTS
     * is granted before the activity is built, so getContactsData can read at once until a test
     * denies it.
     */
    init {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        webView = activity.findViewById(R.id.tbs_webview)
        // The shadow of this platform WebView records the loaded URL, the last evaluated script
        // and the clients set on it. The tests read and call these in place of a real page.
        system = webView.view as android.webkit.WebView
    }

    /** Plays the page: a bridge call as the page-side script sends it. */
    private fun call(handlerName: String, data: String?) {
        // fastjson drops null values by default, so call(name, null) sends no data key at all.
        val message = JSON.toJSONString(mapOf("handlerName" to handlerName, "data" to data, "callbackId" to "cb_1"))
        // The percent-encoded JSON travels as a bridge-scheme URL. A true result means the client
        // took it as a message instead of letting the WebView load it.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, BridgeWebView.SCHEME + Uri.encode(message)))
    }

    /** The ActivityResult JSON that the app answered to the page's callback. */
    private fun answer(): JSONObject {
        val script = shadowOf(system).lastEvaluatedJavascript
        val prefix = "WebViewJavascriptBridge._handleResponse(\"cb_1\", "
        assertTrue(script, script.startsWith(prefix))
        // The script is WebViewJavascriptBridge._handleResponse("cb_1", "...") with the JSON
        // quoted as a string literal. Cutting off the prefix and the final parenthesis leaves that
        // literal; JSON.parse unquotes it and parseObject reads the object inside.
        return JSON.parseObject(JSON.parse(script.substring(prefix.length, script.length - 1)) as String)
    }

    @Test
    fun loadsWebAppWithBridgeScriptAndTitle() {
        assertEquals(AppUrls.baseUrl, shadowOf(system).lastLoadedUrl)
        // The shadow loads nothing, so the page-finished event that injects the bridge script is
        // fired by hand.
        shadowOf(system).webViewClient.onPageFinished(system, AppUrls.baseUrl)
        assertTrue(shadowOf(system).lastEvaluatedJavascript.contains("window.WebViewJavascriptBridge = {"))
        shadowOf(system).webChromeClient.onReceivedTitle(system, "商城")
        assertEquals("商城", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun openMapStartsMapActivityWithPageData() {
        val data = """{"place":"西湖","address":"杭州","latitude":"30.25","longitude":"120.15"}"""
        call("openMap", data)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MapActivity::class.java.name, intent.component!!.className)
        assertEquals(data, intent.getStringExtra("data"))
    }

    @Test
    fun closeWithoutHistoryFinishesAndTelOpensDialer() {
        // A tel: URL is claimed by the client and becomes an ACTION_VIEW intent on the same URI.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "tel:10086"))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel:10086", dial.dataString)
        // The fresh WebView has no history to go back through, so closing finishes the activity.
        call("yhl_Close", null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun albumPickAnswersImageAsBase64OrFailureWhenCancelled() {
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        val image = Uri.parse("content://media/external/images/media/7")
        // The resolver's shadow serves these bytes for the picked URI. Base64 of 01 02 03 04 05 is
        // AQIDBAU=, which is the expected payload.
        shadowOf(activity.contentResolver).registerInputStream(image, ByteArrayInputStream(bytes))
        call("openAlbum", null)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(MainActivity.CODE_SUCCESS, answer().getIntValue("code"))
        assertEquals(Base64.getEncoder().encodeToString(bytes), answer().getJSONObject("result").getString("payload"))

        call("openAlbum", null)
        // A cancelled pick with no data intent must still answer the page, with CODE_FAILURE.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(MainActivity.CODE_FAILURE, answer().getIntValue("code"))
    }

    @Test
    fun contactsGoToThePageOnlyWhenReadingIsAllowed() {
        // Puts the Contacts provider below under the platform contacts authority, so the
        // activity's query gets its two rows, in order.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        call("getContactsData", null)
        val contacts = answer().getJSONObject("result").getJSONArray("payload")
        assertEquals(listOf("张三" to "13800000001", "李四" to "13800000002"),
            contacts.map { (it as JSONObject).getString("name") to it.getString("phone") })

        // With the permission denied, the handler asks for it. Answering DENIED by hand must still
        // answer the page, with CODE_FAILURE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_CONTACTS)
        call("getContactsData", null)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(MainActivity.CODE_FAILURE, answer().getIntValue("code"))
    }

    @Test
    fun aliPayAnswersThePageWithTheSdkResult() {
        call("openAliPay", "app_id=1&biz_content=%7B%7D&sign=x")
        val looper = shadowOf(Looper.getMainLooper())
        // The answer arrives asynchronously, so this polls every 100 ms for up to 15 s, idling the
        // main looper each time so that a posted answer can run.
        val deadline = System.currentTimeMillis() + 15000
        while (shadowOf(system).lastEvaluatedJavascript == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            looper.idle()
        }
        val result = answer()
        assertEquals(MainActivity.CODE_FAILURE, result.getIntValue("code"))
        assertNotEquals("9000", result.getJSONObject("result").getJSONObject("payload").getString("resultStatus"))
    }

    @Test
    fun wxPayBuildsPayReqFromBeanAndTellsNothingWasSent() {
        // The payload echoes the built request. appid becomes appId, partnerid becomes partnerId,
        // prepayid becomes prepayId, package becomes packageValue, noncestr becomes nonceStr,
        // timestamp becomes timeStamp, and sign stays sign.
        call("openWXPay", """{"appid":"wx1","noncestr":"n1","package":"Sign=WXPay","partnerid":"p1",
            "prepayid":"pp1","sign":"s1","timestamp":"1700000000"}""")
        val result = answer()
        assertEquals(MainActivity.CODE_FAILURE, result.getIntValue("code"))
        val req = result.getJSONObject("result").getJSONObject("payload")
        assertEquals(listOf("wx1", "p1", "pp1", "Sign=WXPay", "n1", "1700000000", "s1"),
            listOf("appId", "partnerId", "prepayId", "packageValue", "nonceStr", "timeStamp", "sign").map { req.getString(it) })
    }

    /** The phone's contacts: two people with a number each. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            // Ignores every argument except projection and fills its columns in order. The
            // activity's projection must therefore have exactly two columns, name first, or
            // MatrixCursor rejects the row.
            val cursor = MatrixCursor(projection)
            cursor.addRow(arrayOf("张三", "13800000001"))
            cursor.addRow(arrayOf("李四", "13800000002"))
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
