/*
 * Gives each screen its layout, a shared logger, a loading dialog and the lifecycle that Rx
 * streams bind to, and fixes the order in which subclass setup runs. Subclasses supply the layout
 * id, the two init steps and an optional presenter. The BaseView calls then act on the dialog made
 * in onCreate.
 */
package net.dornevio.payment_lib_android.base

import android.os.Bundle
import android.widget.Toast
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.logging.LogFactory
import net.dornevio.payment_lib_android.logging.Logger
import net.dornevio.payment_lib_android.widget.dialog.LoadingDialog

abstract class BaseActivity<T : BasePresenter<*, *>> : RxAppCompatActivity(), BaseView {
    protected var logger: Logger? = null
    private var dialogLoading: LoadingDialog? = null

    /**
     * Sets the layout, then initView before initData, so initData can use what initView found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        logger = LogFactory.getLogger()
        // Made before initView and initData so they can already show loading. Calling any dialog
        // method before onCreate fails on the !!.
        dialogLoading = LoadingDialog(this, R.style.commonDialog)
        initView()
        initData()
    }

    override fun showLoading() {
        dialogLoading!!.show()
    }

    override fun hideLoading() {
        // Clears the tip so a later showLoading does not show a stale title.
        dialogLoading!!.setTitle("")
        dialogLoading!!.dismiss()
    }

    override fun showLoadingWithTip(tips: String) {
        dialogLoading!!.setTitle(tips)
        dialogLoading!!.show()
    }

    override fun showToast(msg: String) {
        // Posted to the UI thread, so it may be called from any thread. The dialog methods are not
        // posted and need the main thread.
        runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }

    override fun lifecycleProvider(): LifecycleProvider<*> {
        return this
    }

    abstract fun initView()

    abstract fun initData()

    abstract fun getLayoutId(): Int

    abstract fun getPresenter(): T?
}
