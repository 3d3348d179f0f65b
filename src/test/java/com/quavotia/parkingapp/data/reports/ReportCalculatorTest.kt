/*
 * Checks ReportCalculator.build over a 24-hour window [start, end) with six records placed on and
 * across its edges. Entries are counted by entry time, while bills, revenue, the grouped lines and
 * reprints use completed records by exit time, so each record tests a different boundary or
 * status. The expected numbers are traced from those records in the comments below.
 */
package com.quavotia.parkingapp.data.reports

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.VehicleType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportCalculatorTest {

    private val start = 1_700_000_000_000L
    private val end = start + 24 * H

    /**
     * vehicleNumber repeats id so list assertions show which record is which; the defaults
     * describe a completed cash stay with no reprints.
     */
    private fun record(
        id: String, type: String, entry: Long, exit: Long?, amount: Double?, status: String = "COMPLETED",
        mode: String? = "CASH", op: String = "anna", reprints: Int = 0, reprintAt: Long? = null,
    ) = ParkingRecord(
        id = id, tenantId = "t", operatorUserId = op, vehicleNumber = id, vehicleType = type,
        entryTime = entry, exitTime = exit, calculatedAmount = amount, status = status,
        paymentMode = mode, reprintCount = reprints, lastReprintAt = reprintAt,
    )

    /**
     * Window edges: c entered two hours before start but exits inside, so it is billed but not
     * counted in; e enters exactly at start and exits exactly at end, so it counts in but is not
     * billed; d is still active and f is voided, so neither is billed.
     */
    @Test fun buildCountsEntriesAndCompletedExitsInTheWindowAndGroupsThem() {
        val a = record("a", "CAR", start + H, start + H + 30 * M, 20.0, mode = null,
            reprints = 1, reprintAt = start + 2 * H)
        val b = record("b", "E-RICKSHAW", start + 2 * H, start + 4 * H, 50.0, mode = "UPI", op = "bob")
        val c = record("c", "CAR", start - 2 * H, start + 5 * H, 70.0, op = "",
            reprints = 2, reprintAt = start - H)
        val d = record("d", "CAR", start + 3 * H, null, null, status = "ACTIVE")
        val e = record("e", "BIKE", start, end, 100.0)
        val f = record("f", "CAR", start + 6 * H, start + 7 * H, 30.0, status = "VOIDED")
        val types = listOf(VehicleType("CAR", "Car", 40.0, 25.0, 15.0), VehicleType("BIKE", "Bike", 20.0, 10.0, 5.0))

        val report = ReportCalculator.build(listOf(a, b, c, d, e, f), start, end, types)

        assertEquals(5, report.vehiclesIn) // a, b, d, e, f: entry in [start, end)
        assertEquals(3, report.vehiclesBilled) // a, b, c: COMPLETED, exit in [start, end)
        assertEquals(140.0, report.revenue, 1e-9)
        assertEquals(140.0 / 3, report.averageTicket, 1e-9)
        // Bills run from the latest exit down: c at +5 h, b at +4 h, a at +1.5 h.
        assertEquals(listOf(c, b, a), report.bills)
        // Counts are window entries per type and amounts are billed revenue: Car counts a, d and f
        // (3) but earns a plus c (20 + 70 = 90); Bike counts e and earns nothing; the unconfigured
        // code E-RICKSHAW is shown title-cased.
        assertEquals(
            listOf(ReportLine("Car", 3, 90.0), ReportLine("Bike", 1, 0.0), ReportLine("E-Rickshaw", 1, 50.0)),
            report.byVehicleType
        )
        // a has no payment mode and is grouped with c under Cash: 2 bills, 20 + 70 = 90.
        assertEquals(listOf(ReportLine("Cash", 2, 90.0), ReportLine("UPI", 1, 50.0)), report.byPaymentMode)
        // An empty operator id is reported as Unknown, and the rows run from the highest amount
        // down.
        assertEquals(
            listOf(ReportLine("Unknown", 1, 70.0), ReportLine("bob", 1, 50.0), ReportLine("anna", 1, 20.0)),
            report.byStaff
        )
        // Stays of the billed records: a 30 min, b 2 h, c 7 h; the empty bucket still appears,
        // with zeros.
        assertEquals(
            listOf(
                ReportLine("Under 1 hr", 1, 20.0), ReportLine("1 - 3 hrs", 1, 50.0),
                ReportLine("3 - 6 hrs", 0, 0.0), ReportLine("Over 6 hrs", 1, 70.0),
            ),
            report.durationBuckets
        )
        // (30 + 120 + 420) / 3 = 190 minutes, by integer division.
        assertEquals((30L + 120L + 420L) / 3, report.averageDurationMins)
        // Only a's last reprint falls in the window; c's was an hour before start.
        assertEquals(listOf(a), report.reprints)
    }

    private companion object {
        const val M = 60_000L
        const val H = 60 * M
    }
}
