/*
 * Runs RxApiClient against local MockWebServer instances under Robolectric. It checks callback
 * order, the thread callbacks land on, URL redirection, HTTP errors and cached replies. Each test
 * instance starts two servers with two queued items each, points AppUrls.baseUrl at the first and
 * rebuilds ApiClient. A MapActivity built through setup serves as the lifecycle provider.
 */
package net.dornevio.payment_lib_android.api

import android.os.Looper
import net.dornevio.payment_lib_android.ui.activity.MapActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import net.dornevio.payment_lib_android.base.BasePresenter
import net.dornevio.payment_lib_android.base.BaseView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.http.GET
import retrofit2.http.Header
import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback
import java.net.InetAddress
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class RxApiClientTest {
    class Item {
        var name: String? = null
    }

    /** The presenters' kind of service. */
    interface ItemService {
        @GET("items")
        fun items(): Observable<Item>

        @GET("items")
        fun itemsAt(@Header("BaseUrlName") baseUrl: String): Observable<Item>
    }

    class ItemPresenter : BasePresenter<ItemService, BaseView> {
        constructor() : super(null)
        constructor(cloneUrl: String) : super(cloneUrl, null)

        override fun getKeyClass() = ItemService::class.java
    }

    /** Records what reaches the callback, marking what arrives off the main thread. */
    class Recorder : ResponseCallback {
        /**
         * Synchronized because callbacks may land on network threads while the test thread reads
         * the list.
         */
        val events: MutableList<String> = Collections.synchronizedList(ArrayList())

        private fun record(event: String) {
            // A callback on a background thread gets the "off main" mark, so the expected lists
            // also prove which thread was used.
            events.add(if (Looper.myLooper() == Looper.getMainLooper()) event else "$event off main")
        }

        override fun onSubscribe(d: Disposable) = record("subscribe")
        override fun onNext(o: Any) = record("next " + (o as Item).name)
        override fun onError(e: ExceptionHandle.ResponeThrowable) = record("error " + e.code)
        override fun onStart() = record("start")

        fun await(): List<String> {
            val deadline = System.currentTimeMillis() + 10000
            // Stops at start or error, which the expected lists place last, or after 10 s. Idling
            // the main looper every 10 ms runs the callbacks posted to it.
            while (events.none { it.startsWith("start") || it.startsWith("error") } && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return events.toList()
        }
    }

    private fun server(vararg names: String) = MockWebServer().apply {
        names.forEach { enqueue(MockResponse().setBody("""{"name":"$it"}""")) }
        // Port 0 takes any free port, so each test's servers get their own.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    private fun MockWebServer.base() = "http://127.0.0.1:$port/"

    /**
     * Runs for each test instance, so ApiClient is rebuilt on the new server's URL before each
     * test.
     */
    private val server = server("a", "b").also {
        AppUrls.baseUrl = it.base()
        ApiClient.newInstance()
    }
    private val other = server("c", "d")
    private val provider = Robolectric.buildActivity(MapActivity::class.java).setup().get()

    @After
    fun stop() {
        server.shutdown()
        other.shutdown()
    }

    @Test
    fun presenterCallComesBackOnTheMainThread() {
        val recorder = Recorder()
        RxApiClient.getInstance().subscribe(ItemPresenter().api!!.items(), provider, recorder)
        assertEquals(listOf("subscribe", "next a", "start"), recorder.await())
        assertEquals("/items", server.takeRequest().path)
        // An empty okhttp tag shows the request was not logged.
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("okhttp"))
    }

    @Test
    fun baseUrlNameAndCloneUrlReachTheOtherServer() {
        val recorder = Recorder()
        // The BaseUrlName header sends this call to other, which answers c. The clone URL sends
        // the next call there too, which gets d.
        RxApiClient.getInstance().subscribeSimple(ItemPresenter().api!!.itemsAt(other.base()), recorder)
        assertEquals(listOf("subscribe", "next c", "start"), recorder.await())
        val clone = Recorder()
        RxApiClient.getInstance().subscribeSimple(ItemPresenter(other.base()).api!!.items(), clone)
        assertEquals(listOf("subscribe", "next d", "start"), clone.await())
        // Neither call reached the default server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun httpErrorReachesOnErrorWithItsStatus() {
        // Shut down so nothing answers from the default address.
        server.shutdown()
        val failing = MockWebServer().apply {
            enqueue(MockResponse().setResponseCode(500))
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
        val recorder = Recorder()
        RxApiClient.getInstance().subscribeSimple(ItemPresenter(failing.base()).api!!.items(), recorder)
        // A failure ends with error and its HTTP status, with no next and no start.
        assertEquals(listOf("subscribe", "error 500"), recorder.await())
        failing.shutdown()
    }

    @Test
    fun onSuccessRunsBeforeOnNext() {
        val recorder = Recorder()
        RxApiClient.getInstance().subscribeWithCallback(ItemPresenter().api!!.items(), provider, recorder) {
            // Added straight to events, so it never gets the "off main" mark.
            recorder.events.add("success " + it.name)
        }
        assertEquals(listOf("subscribe", "success a", "next a", "start"), recorder.await())
    }

    @Test
    fun networkLoadStoresACopyThatLoadWithCacheEmitsFirst() {
        val api = ItemPresenter().api!!
        val first = Recorder()
        // provider fills both the first and fifth arguments, and this call reads a from the
        // server.
        RxApiClient.getInstance().requestWithLifecycle(provider, "items", Item::class.java, api.items(), provider, first)
        assertEquals(listOf("subscribe", "next a", "start"), first.await())
        val second = Recorder()
        RxApiClient.getInstance().requestCancellingPrevious(provider, "items", Item::class.java, true, api.items(), provider, second)
        // With the flag true, the second call first emits a, which the server no longer serves,
        // and then b from the network.
        assertEquals(listOf("subscribe", "next a", "next b", "start"), second.await())
    }
}
