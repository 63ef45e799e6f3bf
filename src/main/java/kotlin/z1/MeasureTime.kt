/*
 * Times a block of code against a monotonic clock, either the default one or a given TimeSource,
 * and returns the elapsed Duration alone or paired with the block's result.
 */
@file:JvmName("MeasureTime")

package kotlin.z1

import kotlin.contracts.InvocationKind
import kotlin.contracts.contract
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlin.time.TimedValue

@SinceKotlin("1.3")
@ExperimentalTime
inline fun measureTime(block: () -> Unit): Duration {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    // apply runs the block and hands back the mark taken before it, so elapsedNow covers the block
    // only.
    return TimeSource.Monotonic.markNow().apply { block() }.elapsedNow()
}

@SinceKotlin("1.3")
@ExperimentalTime
inline fun TimeSource.measureTime(block: () -> Unit): Duration {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return markNow().apply { block() }.elapsedNow()
}

@SinceKotlin("1.3")
@ExperimentalTime
inline fun <T> measureTimedValue(block: () -> T): TimedValue<T> {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    val mark = TimeSource.Monotonic.markNow()
    // The block runs before elapsedNow is read, since arguments are evaluated left to right.
    return TimedValue(block(), mark.elapsedNow())
}

@SinceKotlin("1.3")
@ExperimentalTime
inline fun <T> TimeSource.measureTimedValue(block: () -> T): TimedValue<T> {
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    val mark = markNow()
    return TimedValue(block(), mark.elapsedNow())
}
