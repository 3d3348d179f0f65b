/*
 * Checks the three printouts of ParkingReceiptBuilder: the check-in ticket, the checkout receipt
 * and the paid ticket. Every test starts from one parked record with a fixed entry time and ticket
 * number, copies it with the exit, amount, status and payment mode it needs, and reads the result
 * as plain line texts. Rows are found by their left-hand label, so a test asserts on the value
 * beside it without depending on how the columns are padded.
 */
package com.quavotia.parkingapp.data.printing

import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.ParkingRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParkingReceiptBuilderTest {

    private val shop = ShopInfo("KT Parking", "12 Main Rd")
    /**
     * Epoch milliseconds; every exit time below is this plus an offset, so each stay length is
     * exact.
     */
    private val entry = 1_700_000_000_000L
    private val parked = ParkingRecord(
        id = "0a1b2c3d-4e5f", tenantId = "t", operatorUserId = "anna", vehicleNumber = "KA01AB1234",
        vehicleType = "CAR", entryTime = entry, ticketNo = "KT-07",
    )

    /**
     * Drops each line's style flags so assertions compare text only; the tall and bold flags are
     * checked on the lines where they matter.
     */
    private val PrintedTicket.texts get() = lines.map { it.text }

    /** The right-hand column of the row that starts with [label], or null when there is none. */
    private fun PrintedTicket.row(label: String): String? =
        texts.singleOrNull { it.startsWith("$label ") }?.removePrefix(label)?.trim()

    @Test fun checkInTicketPrintsTheRatesOfTheBillingModel() {
        val fixed = ParkingReceiptBuilder.buildCheckInTicket(
            parked, shop, RateInfo(BillingModel.FIXED, 40.0, 25.0, 15.0), 58)
        assertEquals(listOf("KT Parking", "12 Main Rd", "PARKING TICKET"), fixed.texts.take(3))
        assertEquals("KT-07", fixed.row("Ticket No:"))
        assertTrue("KA01AB1234" in fixed.texts)
        assertEquals("Rs.40.00", fixed.row("Charge:"))
        // row gives null both when no line starts with the label and when more than one does,
        // because it uses singleOrNull.
        assertNull(fixed.row("First hour:"))

        val hourly = ParkingReceiptBuilder.buildCheckInTicket(
            parked, shop, RateInfo(BillingModel.HOURLY, 40.0, 25.0, 15.0), 58)
        assertEquals("Rs.25.00", hourly.row("First hour:"))
        assertEquals("Rs.15.00", hourly.row("Each extra hour:"))
        assertNull(hourly.row("Charge:"))
        assertEquals("Please keep this ticket safe", hourly.texts.last())
    }

    /**
     * Worked case: the exit is entry plus 3,630,000 ms, which is 60 min 30 s, shown as 1h 0m and
     * billed as 2 started hours; TOTAL comes from calculatedAmount, since this builder is given no
     * rates.
     */
    @Test fun checkoutReceiptShowsTheBilledHoursAndTotal() {
        // 60 min 30 s is billed as two started hours.
        val done = parked.copy(exitTime = entry + 3_630_000L, calculatedAmount = 40.0, status = "COMPLETED",
            paymentMode = "CASH")
        val receipt = ParkingReceiptBuilder.buildCheckoutReceipt(done, shop, 80)
        assertEquals(48, receipt.width)
        assertEquals("PARKING RECEIPT", receipt.texts[2])
        assertEquals("1h 0m (2 hr)", receipt.row("Duration:"))
        assertEquals("Rs.40.00", receipt.row("TOTAL"))
        // The stored mode CASH prints in title case.
        assertEquals("Cash", receipt.row("Paid by:"))
        assertTrue(receipt.lines.single { it.text.startsWith("TOTAL") }.let { it.tall && it.bold })
    }

    @Test fun paidTicketIsStampedPaidWithTheAmount() {
        // Exit equals entry, a zero-length stay; the paid ticket still carries the stored amount
        // and has no Duration row.
        val paid = parked.copy(exitTime = entry, calculatedAmount = 30.0, status = "COMPLETED", paymentMode = "CARD")
        val ticket = ParkingReceiptBuilder.buildPaidTicket(paid, shop, 58)
        assertEquals("PARKING TICKET", ticket.texts[2])
        assertEquals("Rs.30.00", ticket.row("PAID"))
        assertEquals("Card", ticket.row("Paid by:"))
        assertNull(ticket.row("Duration:"))
    }
}
