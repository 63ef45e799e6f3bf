/*
 * Gives a presenter its view, a service proxy of type K built from the Class that getKeyClass
 * returns, the shared request data manager and a logger. The URL constructor first runs the view
 * constructor, then replaces that proxy with one bound to cloneUrl.
 */
package net.dornevio.payment_lib_android.base

import net.dornevio.payment_lib_android.api.ApiClient
import net.dornevio.payment_lib_android.api.RequestDataManager
import net.dornevio.payment_lib_android.logging.LogFactory
import net.dornevio.payment_lib_android.logging.Logger

abstract class BasePresenter<K, T : BaseView> {
    var api: K? = null
    protected var view: T? = null
    protected lateinit var dataManager: RequestDataManager
    protected lateinit var logger: Logger

    constructor(view: T?) {
        this.view = view
        if (api == null) {
            api = ApiClient.getInstance().createService(getKeyClass())
        }
        dataManager = RequestDataManager.getInstance()
        logger = LogFactory.getLogger()
    }

    /**
     * Leaves view and api null and dataManager and logger unassigned, and Kotlin throws when an
     * unassigned lateinit property is read.
     */
    constructor() {}
    constructor(cloneUrl: String, view: T?) : this(view) {
        api = ApiClient.getInstance().createRetrofit(cloneUrl).create(getKeyClass())
    }
    protected abstract fun getKeyClass(): Class<K>

    fun clearApi() {
        api = null
    }
}
