/*
 * Formats doubles as text with DecimalFormat using root-locale symbols, so the decimal point is
 * always '.' whatever the device locale. Formats are kept per thread in ThreadLocal slots because
 * a DecimalFormat instance is mutable. Fixed-precision formats for 0 to 3 decimals and one
 * scientific format are cached this way, and other calls build a fresh format.
 */
@file:JvmName("DoubleFormat")

package kotlin.z1

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private val rootNegativeExpFormatSymbols = DecimalFormatSymbols(Locale.ROOT).apply { exponentSeparator = "e" }

private val rootPositiveExpFormatSymbols = DecimalFormatSymbols(Locale.ROOT).apply { exponentSeparator = "e+" }

/**
 * Slot i holds the format for exactly i decimals; a negative count indexes outside the array and
 * throws.
 */
private val precisionFormats = Array(4) { ThreadLocal<DecimalFormat>() }
private val scientificFormat = ThreadLocal<DecimalFormat>()

private fun createFormatForDecimals(decimals: Int): DecimalFormat {
    val df = DecimalFormat("0", rootNegativeExpFormatSymbols)
    if (decimals > 0) {
        df.minimumFractionDigits = decimals
    }
    // HALF_UP rounds exact ties away from zero: formatToExactDecimals(0.125, 2) gives "0.13".
    df.roundingMode = RoundingMode.HALF_UP
    return df
}


internal fun formatScientific(value: Double): String {
    // No rounding mode is set here, so scientific output rounds half-even: 12345.0 gives
    // "1.23e+4".
    val df = scientificFormat.get() ?: DecimalFormat("0E0", rootNegativeExpFormatSymbols).apply {
        minimumFractionDigits = 2
    }.also { scientificFormat.set(it) }
    // Exponents of values with magnitude >= 1 get an explicit '+' sign
    df.decimalFormatSymbols = if (value >= 1 || value <= -1) rootPositiveExpFormatSymbols else rootNegativeExpFormatSymbols

    return df.format(value)
}


internal fun formatToExactDecimals(value: Double, decimals: Int): String {
    val df = if (decimals < precisionFormats.size) {
        val local = precisionFormats[decimals]
        local.get() ?: createFormatForDecimals(decimals).also { local.set(it) }
    } else createFormatForDecimals(decimals)

    return df.format(value)
}


internal fun formatUpToDecimals(value: Double, decimals: Int): String {
    // Trailing zeros are dropped: formatUpToDecimals(1.5, 3) gives "1.5".
    val df = createFormatForDecimals(0)
    df.maximumFractionDigits = decimals
    return df.format(value)
}
