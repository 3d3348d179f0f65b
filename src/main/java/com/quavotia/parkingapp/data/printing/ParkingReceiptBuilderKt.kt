@file:JvmName("ParkingReceiptBuilderKt")

package com.quavotia.parkingapp.data.printing

import com.quavotia.parkingapp.data.ParkingRecord
import java.util.Locale

/**
 * Paper 80 mm or wider gets 48 columns; anything narrower gets 32.
 */
internal fun widthFor(paperWidthMm: Int): Int =
    if (paperWidthMm >= 80) 48 else 32

/** Two columns padded to [width]; if they don't fit, they are joined by a single space. */
internal fun twoCol(left: String, right: String, width: Int): String {
    // Width 32 with a 6-character left and a 10-character right pads 16 spaces. With no room left
    // (space 0 or less), the line runs past the width.
    val space = width - left.length - right.length
    return if (space > 0) left + " ".repeat(space) + right else "$left $right"
}

/**
 * Locale.US keeps '.' as the decimal point on every device: 12.5 becomes "Rs.12.50".
 */
internal fun money(amount: Double): String = "Rs." + "%.2f".format(Locale.US, amount)

internal fun titleCase(s: String): String =
    s.lowercase().replaceFirstChar { it.uppercase() }

/** The record's ticket number, or else the first 8 characters of its id without dashes, upper-cased. */
fun ticketNumber(record: ParkingRecord): String =
    record.ticketNo ?: record.id.replace("-", "").take(8).uppercase()

/**
 * Word-wrap free text to [width]. Long tokens are chunked first so a name or URL
 * can never make the receipt wider than the paper, no matter how long it is.
 */
internal fun wrap(text: String, width: Int): List<String> {
    val lines = mutableListOf<String>()
    var current = ""
    // Splitting on whitespace runs collapses spacing. Empty or blank text yields an empty list.
    for (word in text.trim().split(Regex("\\s+")).flatMap { it.chunked(width) }) {
        if (current.isEmpty()) {
            current = word
        } else if (current.length + 1 + word.length <= width) {
            current += " $word"
        } else {
            lines += current
            current = word
        }
    }
    if (current.isNotEmpty()) lines += current
    return lines
}
