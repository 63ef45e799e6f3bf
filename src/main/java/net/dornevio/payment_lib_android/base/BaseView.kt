/*
 * The screen services a view offers: the loading dialog, toasts, and the lifecycle that Rx streams
 * bind to.
 */
package net.dornevio.payment_lib_android.base

import com.trello.rxlifecycle3.LifecycleProvider

interface BaseView {
    fun showLoading()

    fun hideLoading()

    fun showLoadingWithTip(tips: String)

    fun showToast(msg: String)

    fun lifecycleProvider(): LifecycleProvider<*>
}
