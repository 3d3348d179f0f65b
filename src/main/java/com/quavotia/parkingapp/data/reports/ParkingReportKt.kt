@file:JvmName("ParkingReportKt")

package com.quavotia.parkingapp.data.reports

/** The fixed payment buckets, paired with their display labels. */
internal val PAYMENT_MODES = listOf(
    "CASH" to "Cash",
    "UPI" to "UPI",
    "CARD" to "Card",
)
