package com.quavotia.parkingapp.data

/**
 * The tenant's printed-ticket series. [phoneLetter] is a letter placed between
 * the [prefix] and the running number and is part of the printed slip number.
 */
data class TicketSeries(
    val prefix: String,
    val nextNumber: Int,
    val resetMode: TicketResetMode,
    val phoneLetter: String = ""
) {
    /** The full slip number, running number zero-padded to 2 — e.g. BC01, BCa07. */
    fun format(number: Int): String = "$prefix$phoneLetter${number.toString().padStart(2, '0')}"
}

/**
 * Human title for a history / search row: the printed ticket number, plus the
 * vehicle number when one was entered ("BC04  ·  31B-C-9957"). Falls back to a
 * fixed string when neither is present so rows never show blank.
 */
fun recordTitle(record: ParkingRecord): String =
    listOfNotNull(record.ticketNo, record.vehicleNumber.ifBlank { null })
        .joinToString("  ·  ")
        .ifEmpty { "No vehicle number" }
