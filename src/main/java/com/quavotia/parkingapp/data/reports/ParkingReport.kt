package com.quavotia.parkingapp.data.reports

import com.quavotia.parkingapp.data.ParkingRecord

/**
 * Aggregated figures for a report window between [start] and [end] (epoch millis),
 * together with the bills and reprints they were built from.
 */
data class ParkingReport(
    val start: Long,
    val end: Long,
    val vehiclesIn: Int,
    val vehiclesBilled: Int,
    val revenue: Double,
    val averageTicket: Double,
    val byVehicleType: List<ReportLine>,
    val byPaymentMode: List<ReportLine>,
    /** Entry counts indexed by hour of day. */
    val entriesByHour: List<Int>,
    val byDay: List<ReportLine>,
    val byStaff: List<ReportLine>,
    val averageDurationMins: Long?,
    val durationBuckets: List<ReportLine>,
    val bills: List<ParkingRecord>,
    val reprints: List<ParkingRecord>,
) {
    /** Hour with the most entries (earliest on a tie), null when no hour has any. */
    val peakHour: Int?
        get() = entriesByHour
            .withIndex()
            .filter { it.value > 0 }
            .maxByOrNull { it.value }
            ?.index
}

/** The fixed payment buckets, paired with their display labels. */
internal val PAYMENT_MODES = listOf(
    "CASH" to "Cash",
    "UPI" to "UPI",
    "CARD" to "Card",
)
