/*
 * Attaches a small BaseFragment subclass to a MapActivity's content view and checks what the base
 * class does. That covers the order of its init calls, creating and releasing the presenter, the
 * loading dialog, the toolbar title, and finishing the activity when the layout can't be inflated.
 */
package net.dornevio.payment_lib_android.base

import android.widget.TextView
import net.dornevio.payment_lib_android.R
import net.dornevio.payment_lib_android.ui.activity.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    class TitlePresenter : BasePresenter<String, BaseView>() {
        override fun getKeyClass() = String::class.java
    }

    /** One of the app's fragments. */
    class TitleFragment(private val layoutId: Int) : BaseFragment<TitlePresenter>() {
        val calls = ArrayList<String>()
        val presenter get() = getPresenter()

        override fun initViews() {
            calls.add("initViews")
        }

        override fun initData() {
            calls.add("initData")
        }

        override fun getLayoutId() = layoutId

        /**
         * Sets api so the test can see it cleared once the fragment is removed.
         */
        override fun createPresenter() = TitlePresenter().apply { api = "service" }

        fun title(title: String) = setToolbarTitle(title)
    }

    private val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()

    private fun attach(fragment: TitleFragment) =
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

    @Test
    fun fragmentGetsPresenterLoadingAndTitleThenDetaches() {
        val fragment = TitleFragment(R.layout.activity_main)
        attach(fragment)
        // initData is expected before initViews, the reverse of BaseActivity's initView then
        // initData.
        assertEquals(listOf("initData", "initViews"), fragment.calls)
        val presenter = fragment.presenter!!
        assertEquals("service", presenter.api)

        fragment.showLoadingWithTip("加载中")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The tip lands in the loading layout's title view.
        assertEquals("加载中", dialog.findViewById<TextView>(R.id.tv_loading_title).text.toString())
        fragment.hideLoading()
        assertFalse(dialog.isShowing)

        fragment.title("订单")
        // activity_main is used because it holds the toolbar_title view that setToolbarTitle
        // writes to.
        assertEquals("订单", fragment.getRootView()!!.findViewById<TextView>(R.id.toolbar_title).text.toString())

        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Removing the fragment leaves the presenter's api null.
        assertNull(presenter.api)
    }

    @Test
    fun layoutThatCannotBeInflatedFinishesTheActivity() {
        // Layout id 0 names no layout, so inflating fails and the activity is expected to finish.
        attach(TitleFragment(0))
        assertTrue(activity.isFinishing)
    }
}
