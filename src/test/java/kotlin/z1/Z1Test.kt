/*
 * Checks the number formatters against fixed strings, and checks that the timing helpers run their
 * block and report a non-negative duration.
 */
package kotlin.z1

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.time.ExperimentalTime

class Z1Test {
    @Test
    fun formatsAsTheCommentsSay() {
        assertEquals("1.23e+3", formatScientific(1234.0))
        assertEquals("1.23e-3", formatScientific(0.00123))
        // 0.125 is exact in binary, so "0.13" shows the half is rounded up, not to even.
        assertEquals("0.13", formatToExactDecimals(0.125, 2))
        assertEquals("1.5", formatUpToDecimals(1.5, 3))
        assertEquals("0.12500", formatToExactDecimals(0.125, 5))
    }

    @OptIn(ExperimentalTime::class)
    @Test
    fun measuresTheBlock() {
        val timed = measureTimedValue { 42 }
        assertEquals(42, timed.value)
        assertFalse(timed.duration.isNegative())
        var ran = false
        assertFalse(measureTime { ran = true }.isNegative())
        assertTrue(ran)
    }
}
