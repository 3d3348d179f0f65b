@file:JvmName("TicketSeriesKt")

package com.quavotia.parkingapp.data

/**
 * Human title for a history / search row: the printed ticket number, plus the
 * vehicle number when one was entered ("BC04  ·  31B-C-9957"). Falls back to a
 * fixed string when neither is present so rows never show blank.
 */
fun recordTitle(record: ParkingRecord): String =
    listOfNotNull(record.ticketNo, record.vehicleNumber.ifBlank { null })
        .joinToString("  ·  ")
        .ifEmpty { "No vehicle number" }
