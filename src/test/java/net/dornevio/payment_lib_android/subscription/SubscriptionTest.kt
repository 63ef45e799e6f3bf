/*
 * Tests the shared event bus and DelayedTaskManager's timers. The bus is one instance for all
 * tests, so reset cancels every subscription and restores RxJava's scheduler hooks. The timer
 * tests route the computation scheduler to a TestScheduler and move its clock by hand.
 */
package net.dornevio.payment_lib_android.subscription

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private val bus = SubscriptionManager.getInstance()
    private val got = ArrayList<String>()

    private fun consumer(throwing: Boolean = false) = object : SafeConsumer<String>() {
        override fun onNext(value: String) {
            got.add(value)
            if (throwing) throw IllegalStateException(value)
        }
    }

    @After
    fun reset() {
        bus.cancelAll()
        RxJavaPlugins.reset()
    }

    @Test
    fun busDeliversByTypeUntilUnsubscribedAndAgainAfterCancelAll() {
        bus.subscribe("strings", String::class.java, consumer())
        // Two subscriptions share one key, yet only one a is expected, so a second subscribe on
        // the key leaves a single delivery.
        bus.subscribe("strings", String::class.java, consumer())
        bus.post("a")
        // An Integer reaches no String subscriber.
        bus.post(1)
        bus.unsubscribe("strings")
        bus.post("b")
        bus.cancelAll()
        bus.subscribe("strings", String::class.java, consumer())
        bus.post("c")
        assertEquals(listOf("a", "c"), got)
    }

    @Test
    fun throwingConsumerKeepsReceiving() {
        bus.subscribe("throwing", String::class.java, consumer(throwing = true))
        // SafeConsumer keeps the subscription alive after onNext throws, so b still arrives.
        bus.post("a")
        bus.post("b")
        assertEquals(listOf("a", "b"), got)
    }

    @Test
    fun timerRepeatsUntilCancelledAndCountdownFiresOnce() {
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        var ticks = 0
        var countdowns = 0
        var others = 0
        DelayedTaskManager.scheduleTimer("tick", 100, { ticks++ }, time)
        DelayedTaskManager.scheduleCountdown("once", 100, { countdowns++ }, time)
        DelayedTaskManager.scheduleTimer("other", 100, { others++ }, time)
        // Ticks at 100, 200 and 300 ms give tick 3 and once 1. other reaches 4 at 400 ms, and then
        // cancelAll stops it.
        time.advanceTimeBy(350, TimeUnit.MILLISECONDS)
        DelayedTaskManager.cancel("tick")
        time.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        DelayedTaskManager.cancelAll()
        time.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(listOf(3, 1, 4), listOf(ticks, countdowns, others))
    }

    @Test
    fun reusingAKeyReplacesTheOlderTimer() {
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        val fired = ArrayList<String>()
        DelayedTaskManager.scheduleTimer("tick", 100, { fired.add("old tick") }, time)
        DelayedTaskManager.scheduleTimer("tick", 100, { fired.add("tick") }, time)
        DelayedTaskManager.scheduleCountdown("once", 100, { fired.add("old once") }, time)
        time.advanceTimeBy(50, TimeUnit.MILLISECONDS)
        // Replaces the once due at 100 ms with one due at 150 ms. By 150 ms, only the newer tick
        // at 100 and this once at 150 have fired.
        DelayedTaskManager.scheduleCountdown("once", 100, { fired.add("once") }, time)
        time.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        DelayedTaskManager.cancelAll()
        assertEquals(listOf("tick", "once"), fired)
    }
}
