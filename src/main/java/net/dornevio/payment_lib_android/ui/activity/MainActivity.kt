/*
 * Hosts the web app in a bridged web view and serves the page's requests: maps, page titles, an
 * album image, contacts and two kinds of payment. Each handler either answers at once or keeps the
 * page's CallBackFunction until an activity result, a permission result or a background payment
 * comes back. answer then folds code, message and payload into one JSON reply.
 */
package net.dornevio.payment_lib_android.ui.activity

import android.Manifest
import android.content.Intent
import android.provider.ContactsContract
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.api.AppUrls
import net.dornevio.payment_lib_android.base.BaseActivity
import net.dornevio.payment_lib_android.base.BasePresenter
import net.dornevio.payment_lib_android.pay.Base64Codec
import net.dornevio.payment_lib_android.ui.bean.WxPayBean
import net.dornevio.payment_lib_android.ui.widget.MyTBSWebView
import net.dornevio.payment_lib_android.ui.widget.jsbridge.CallBackFunction

/**
 * Shows the web app; the page's bridge calls arrive here through MyTBSWebView.WebViewListener and are
 * answered with ActivityResult JSON.
 */
class MainActivity : BaseActivity<BasePresenter<*, *>>(), MyTBSWebView.WebViewListener {
    private lateinit var webView: MyTBSWebView
    /**
     * Holds the pending album pick's callback until onActivityResult. A second onAlbum before then
     * replaces it, and only the newer callback gets the answer.
     */
    private var albumFunction: CallBackFunction? = null

    override fun initView() {
        webView = findViewById(R.id.my_webview)
        webView.setMyWebViewListener(this)
    }

    override fun initData() {
        webView.loadUrl(AppUrls.baseUrl)
    }

    override fun onMap(data: String?) {
        // The page's data string goes to MapActivity unchanged, under the extra key data.
        startActivity(Intent(this, MapActivity::class.java).putExtra("data", data))
    }

    override fun onTitleReceived(view: WebView?, title: String?) {
        findViewById<TextView>(R.id.toolbar_title).text = title
    }

    override fun onAlbum(data: String?, function: CallBackFunction) {
        albumFunction = function
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes belong to other callers and are left alone.
        if (requestCode != REQUEST_ALBUM) return
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            // Reads the whole picked image into memory and sends it base64 encoded as the payload.
            // The reply's data is null because the request data was not kept.
            val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            answer(albumFunction!!, null, CODE_SUCCESS, "success", Base64Codec.encode(bytes))
        } else {
            answer(albumFunction!!, null, CODE_FAILURE, "cancelled", null)
        }
    }

    override fun onContactsData(data: String?, function: CallBackFunction) {
        // requestEach emits once per requested permission, so with one permission the page gets
        // exactly one answer.
        RxPermissions(this).requestEach(Manifest.permission.READ_CONTACTS).subscribe { permission ->
            if (permission.granted) {
                answer(function, data, CODE_SUCCESS, "success", readContacts())
            } else {
                answer(function, data, CODE_FAILURE, "permission denied", null)
            }
        }
    }

    private fun readContacts(): List<Map<String, String>> {
        val contacts = ArrayList<Map<String, String>>()
        // Phone rows come one per number, so a contact with two numbers yields two entries. A null
        // cursor leaves the list empty.
        contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order: name first, then number.
                contacts.add(mapOf("name" to cursor.getString(0), "phone" to cursor.getString(1)))
            }
        }
        return contacts
    }

    override fun onAliPay(data: String?, function: CallBackFunction) {
        // payV2 blocks, so it runs on the io scheduler and the reply is built on the main thread.
        // bindToLifecycle drops the result if the activity ends first.
        Observable.fromCallable { PayTask(this).payV2(data, true) }
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                val paid = result["resultStatus"] == "9000"
                // Only resultStatus 9000 gives CODE_SUCCESS. The memo becomes the message and the
                // whole result map becomes the payload.
                answer(function, data, if (paid) CODE_SUCCESS else CODE_FAILURE, result["memo"], result)
            }
    }

    override fun onWXPay(data: String?, function: CallBackFunction) {
        val bean = JSON.parseObject(data, WxPayBean::class.java)
        val req = PayReq()
        req.appId = bean.appid
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        req.packageValue = bean.packageX
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.sign = bean.sign
        val api = WXAPIFactory.createWXAPI(this, AppUrls.wechatAppId)
        api.registerApp(AppUrls.wechatAppId)
        val sent = api.sendReq(req)
        // The answer reports only whether sendReq returned true, and the request itself goes back
        // as the payload.
        answer(function, data, if (sent) CODE_SUCCESS else CODE_FAILURE, if (sent) "sent" else "not sent", req)
    }

    /**
     * A denied contacts call, for example, yields data as sent, code -1, and a result with message
     * "permission denied" and a null payload, serialized by fastjson.
     */
    private fun answer(function: CallBackFunction, data: Any?, code: Int, message: String?, payload: Any?) {
        val result = ActivityResult()
        result.data = data
        result.code = code
        result.result = ActivityResult.Payload()
        result.result.message = message
        result.result.payload = payload
        function.onCallBack(JSON.toJSONString(result))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getPresenter(): BasePresenter<*, *>? {
        // This screen works without a presenter.
        return null
    }

    companion object {
        /**
         * Tags the album pick so onActivityResult can tell its result from others.
         */
        private const val REQUEST_ALBUM = 1
        const val CODE_SUCCESS = 0
        const val CODE_FAILURE = -1
    }
}
