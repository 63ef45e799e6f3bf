/*
 * Base fragment for screens driven by a presenter: it inflates the layout named by getLayoutId,
 * creates the presenter and calls initData once the view exists, then builds the loading dialog
 * and calls initViews when the activity is created. Subclasses supply the layout, presenter and
 * setup hooks, and use the shared loading, toast and toolbar helpers. On detach it drops the child
 * fragment manager and tells the presenter to clear its API work.
 */
package net.dornevio.payment_lib_android.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import net.dornevio.payment_lib_android.MyApplication
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.widget.dialog.LoadingDialog
import net.dornevio.payment_lib_android.helper.StatusBarUtil
import net.dornevio.payment_lib_android.logging.Logger

abstract class BaseFragment<T: BasePresenter<*,*>> : BaseView, com.trello.rxlifecycle3.components.support.RxFragment() {
    private var rootView: View? = null
    private var presenter: T? = null
    private var logger: Logger? = null
    private var dialogLoading: LoadingDialog? =null


    protected fun getLogger(): Logger? {
        return logger
    }

    protected fun setLogger(logger: Logger?) {
        this.logger = logger
    }

    fun getRootView(): View? {
        return rootView
    }

    fun setRootView(rootView: View?) {
        this.rootView = rootView
    }

    protected fun getPresenter(): T? {
        return presenter
    }

    protected fun setPresenter(presenter: T?) {
        this.presenter = presenter
    }

    /**
     * Loading calls made before onActivityCreated, for instance from initData, do nothing because
     * the dialog does not exist yet.
     */
    override fun showLoading() {
        if (dialogLoading != null) {
            dialogLoading!!.show()
        }
    }

    override fun hideLoading() {
        if (dialogLoading != null) {
            // Resetting the title keeps a tip from showLoadingWithTip from appearing on a later
            // plain showLoading.
            dialogLoading!!.setTitle("")
            dialogLoading!!.dismiss()
        }
    }

    override fun showLoadingWithTip(tips: String) {
        if (dialogLoading != null) {
            dialogLoading!!.setTitle(tips)
            dialogLoading!!.show()
        }
    }

    override fun showToast(msg: String) {
        // Posting to the UI thread lets callers use this from any thread; it throws if the
        // fragment has no activity.
        activity!!.runOnUiThread {
            Toast.makeText(
                activity,
                msg,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialogLoading = LoadingDialog(
            activity!!,
            R.style.commonDialog
        )
        initViews()
    }

    protected fun applyStatusBarPadding(view: View) {
        // On API 23 and up, the view's padding is replaced by a top inset equal to the status bar
        // height, zeroing the other sides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setPadding(0, StatusBarUtil.getStatusBarHeight(activity!!), 0, 0)
        }
    }


    abstract fun initViews()

    abstract fun initData()

    abstract fun getLayoutId(): Int

    fun initPresenter(){
        presenter=createPresenter()
    }

    protected abstract fun createPresenter(): T

    override fun lifecycleProvider(): com.trello.rxlifecycle3.LifecycleProvider<*> {
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflation errors, including OutOfMemoryError, are reported to the application's fatal
        // error handler, and the fragment then returns a null view.
        try {
            rootView = inflater.inflate(getLayoutId(), container, false)
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplication.getInstance().handleFatalError(activity)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            MyApplication.getInstance().handleFatalError(activity)
        }
        if (rootView == null) {
            MyApplication.getInstance().handleFatalError(activity)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the child fragment manager field by reflection
        try {
            val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.isAccessible = true
            // A missing or inaccessible field is rethrown as a RuntimeException, so the presenter
            // is not cleared in that case.
            childFragmentManager[this] = null
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
        if (presenter != null) {
            presenter!!.clearApi()
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is created on every view creation, replacing any earlier one, and it
        // exists before initData runs.
        initPresenter()
        initData()
    }

    protected fun setToolbarTitle(title: String) {
        // Requires the layout to contain R.id.toolbar_title and the view to be created; otherwise
        // it throws.
        val toolbarTitle = rootView!!.findViewById<TextView>(R.id.toolbar_title)!!
        toolbarTitle.text = title
    }

    protected fun setToolbarTitleAndColor(title: String, textColor: Int) {
        val toolbarTitle = rootView!!.findViewById<TextView>(R.id.toolbar_title)!!
        toolbarTitle.text = title
        // textColor is a color resource id resolved through resources, not a color value.
        toolbarTitle.setTextColor(resources.getColor(textColor))
    }

}
