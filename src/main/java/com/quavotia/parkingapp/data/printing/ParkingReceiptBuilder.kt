package com.quavotia.parkingapp.data.printing

import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.vehicleTypeLabel
import com.quavotia.parkingapp.data.reports.ParkingReport
import com.quavotia.parkingapp.data.reports.ReportLine
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Pure-Kotlin ESC/POS ticket builder. Every builder also records a [PreviewLine]
 * list: the exact same drawing commands produce both the wire bytes and the
 * on-screen preview, so what the operator sees is what the printer emits.
 */
object ParkingReceiptBuilder {

    /**
     * A getter, so each use builds a fresh SimpleDateFormat: no instance is shared between
     * threads, and it follows the current default locale.
     */
    private val dateFormat: SimpleDateFormat
        get() = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())

    /** Printed when a vehicle is checked in. */
    fun buildCheckInTicket(
        record: ParkingRecord,
        shop: ShopInfo,
        rates: RateInfo,
        paperWidthMm: Int,
    ): PrintedTicket {
        val ticket = Ticket(paperWidthMm)
        ticket.header(shop, "PARKING TICKET")
        ticket.vehicle(record)
        ticket.row("Entry:", dateFormat.format(Date(record.entryTime)))
        ticket.rule()
        // Billing models other than FIXED and HOURLY print no rate rows.
        when (rates.billingModel) {
            BillingModel.FIXED -> ticket.row("Charge:", money(rates.fixedRate))
            BillingModel.HOURLY -> {
                ticket.row("First hour:", money(rates.basePrice))
                ticket.row("Each extra hour:", money(rates.hourlyRate))
            }
            else -> {}
        }
        return ticket.finish("Please keep this ticket safe")
    }

    /** Printed on checkout. The amount comes from the already-calculated billing result. */
    fun buildCheckoutReceipt(
        record: ParkingRecord,
        shop: ShopInfo,
        paperWidthMm: Int,
    ): PrintedTicket {
        val ticket = Ticket(paperWidthMm)
        // A record with no exit time is priced up to the current moment.
        val exit = record.exitTime ?: System.currentTimeMillis()
        // Clamped at zero so an exit time before entry never shows a negative duration.
        val durationMinutes = ((exit - record.entryTime) / 60_000L).coerceAtLeast(0L)
        // Billed hours are rounded up over the exact stay, as the charge is, with a minimum of one:
        // 60 min 30 s gives 2, and 0 minutes gives 1.
        val hours = ceil((exit - record.entryTime) / 3_600_000.0).coerceAtLeast(1.0).toInt()

        ticket.header(shop, "PARKING RECEIPT")
        ticket.vehicle(record)
        ticket.row("Entry:", dateFormat.format(Date(record.entryTime)))
        ticket.row("Exit:", dateFormat.format(Date(exit)))
        val h = durationMinutes / 60
        val m = durationMinutes % 60
        // 125 minutes prints "2h 5m (3 hr)".
        ticket.row("Duration:", "${h}h ${m}m (${hours} hr)")
        ticket.rule()
        // BOLD_ON must follow DOUBLE_HEIGHT_ON, because recording DOUBLE_HEIGHT_ON clears bold in
        // the preview state.
        ticket.cmd(EscPos.DOUBLE_HEIGHT_ON)
        ticket.cmd(EscPos.BOLD_ON)
        // A missing amount prints as Rs.0.00.
        ticket.row("TOTAL", money(record.calculatedAmount ?: 0.0))
        ticket.cmd(EscPos.BOLD_OFF)
        ticket.cmd(EscPos.DOUBLE_HEIGHT_OFF)
        // The "Paid by" row is left out when no payment mode is set.
        record.paymentMode?.let { ticket.row("Paid by:", titleCase(it)) }
        return ticket.finish("Thank you! Visit again")
    }

    /** Ticket for an already-paid vehicle, stamped PAID with the amount. */
    fun buildPaidTicket(
        record: ParkingRecord,
        shop: ShopInfo,
        paperWidthMm: Int,
    ): PrintedTicket {
        val ticket = Ticket(paperWidthMm)
        ticket.header(shop, "PARKING TICKET")
        ticket.vehicle(record)
        ticket.row("Entry:", dateFormat.format(Date(record.entryTime)))
        ticket.rule()
        ticket.cmd(EscPos.DOUBLE_HEIGHT_ON)
        ticket.cmd(EscPos.BOLD_ON)
        ticket.row("PAID", money(record.calculatedAmount ?: 0.0))
        ticket.cmd(EscPos.BOLD_OFF)
        ticket.cmd(EscPos.DOUBLE_HEIGHT_OFF)
        record.paymentMode?.let { ticket.row("Paid by:", titleCase(it)) }
        return ticket.finish("Thank you! Visit again")
    }

    /** A printable summary of one period's report. */
    fun buildReportSummary(
        report: ParkingReport,
        periodLabel: String,
        shop: ShopInfo,
        paperWidthMm: Int,
    ): PrintedTicket {
        val ticket = Ticket(paperWidthMm)
        ticket.header(shop, "PARKING REPORT")
        ticket.line(periodLabel)
        ticket.row("Printed:", dateFormat.format(Date()))
        ticket.rule()
        ticket.row("Vehicles in:", report.vehiclesIn.toString())
        ticket.row("Bills:", report.vehiclesBilled.toString())
        ticket.cmd(EscPos.BOLD_ON)
        ticket.row("TOTAL", money(report.revenue))
        ticket.cmd(EscPos.BOLD_OFF)

        fun section(title: String, lines: List<ReportLine>) {
            ticket.rule()
            ticket.cmd(EscPos.BOLD_ON)
            ticket.line(title)
            ticket.cmd(EscPos.BOLD_OFF)
            for (l in lines) ticket.row("${l.label} x${l.count}", money(l.amount))
        }
        section("Vehicle type", report.byVehicleType)
        section("Payment mode", report.byPaymentMode)
        // The staff section only appears when more than one staff entry exists.
        if (report.byStaff.size > 1) {
            ticket.rule()
            ticket.cmd(EscPos.BOLD_ON)
            ticket.line("Staff")
            ticket.cmd(EscPos.BOLD_OFF)
            // Staff are shown by the part of their label before any '@'.
            for (l in report.byStaff) {
                // Names are cut so that 14 columns stay free for the amount.
                ticket.row(l.label.substringBefore('@').take(ticket.width - 14), money(l.amount))
            }
        }
        return ticket.finish("End of report")
    }

    /** Printed to check that the printer works. */
    fun buildTestPrint(shop: ShopInfo, printerName: String, paperWidthMm: Int): PrintedTicket {
        val ticket = Ticket(paperWidthMm)
        ticket.header(shop, "PRINTER TEST")
        // "Printer:" plus its separating space takes 9 columns, so the name is cut to keep the row
        // within the width.
        ticket.row("Printer:", printerName.take(ticket.width - 9))
        // Uses the same 80 mm threshold as widthFor.
        ticket.row("Paper:", "${if (paperWidthMm < 80) 58 else 80}mm")
        ticket.row("Time:", dateFormat.format(Date()))
        return ticket.finish("Printer is working")
    }

    /** Drawing-command recorder shared by every builder. */
    private class Ticket(paperWidthMm: Int) {
        val width: Int = widthFor(paperWidthMm)
        private val out = ByteArrayOutputStream()
        private val preview = mutableListOf<PreviewLine>()
        private var center = false
        private var bold = false
        private var tall = false
        private var wide = false

        /**
         * Bytes are always written. Only exact matches of the known sequences change the recorded
         * styles, so the preview follows the printer state.
         */
        fun cmd(bytes: ByteArray) {
            out.write(bytes)
            when {
                bytes.contentEquals(EscPos.INIT) -> {
                    center = false; bold = false; tall = false; wide = false
                }
                bytes.contentEquals(EscPos.ALIGN_LEFT) -> center = false
                bytes.contentEquals(EscPos.ALIGN_CENTER) -> center = true
                bytes.contentEquals(EscPos.BOLD_ON) -> bold = true
                bytes.contentEquals(EscPos.BOLD_OFF) -> bold = false
                bytes.contentEquals(EscPos.DOUBLE_HEIGHT_ON) -> {
                    tall = true; wide = false; bold = false
                }
                bytes.contentEquals(EscPos.BIG_BOLD_ON) -> {
                    tall = true; wide = true; bold = true
                }
                bytes.contentEquals(EscPos.BIG_BOLD_OFF) -> {
                    tall = false; wide = false; bold = false
                }
                // FEED / CUT leave the recorded styles untouched.
            }
        }

        fun line(text: String = "") {
            // Characters outside ASCII are replaced by the encoder's substitute byte and never
            // sent as multibyte sequences.
            out.write((text + "\n").toByteArray(Charsets.US_ASCII))
            preview += PreviewLine(text, center, bold, tall, wide)
        }

        fun rule() = line("-".repeat(width))

        fun row(left: String, right: String) = line(twoCol(left, right, width))

        fun header(shop: ShopInfo, title: String) {
            // INIT resets both the printer and the recorded styles, so every ticket starts from
            // defaults.
            cmd(EscPos.INIT)
            cmd(EscPos.ALIGN_CENTER)
            val name = shop.name.trim()
            // Double width makes each character take two columns, so only names of up to half the
            // line width fit on one line.
            if (name.length <= width / 2) {
                cmd(EscPos.BIG_BOLD_ON)
                line(name)
                cmd(EscPos.BIG_BOLD_OFF)
            } else {
                // Too long for double width: double height only, wrapped to the line width.
                cmd(EscPos.DOUBLE_HEIGHT_ON)
                cmd(EscPos.BOLD_ON)
                wrap(name, width).forEach { line(it) }
                cmd(EscPos.BOLD_OFF)
                cmd(EscPos.DOUBLE_HEIGHT_OFF)
            }
            // Blank address lines are dropped, and each remaining line is wrapped on its own so
            // the address keeps its line breaks.
            shop.address.lines().filter { it.isNotBlank() }.forEach { part ->
                wrap(part, width).forEach { line(it) }
            }
            cmd(EscPos.BOLD_ON)
            line(title)
            cmd(EscPos.BOLD_OFF)
            // Body rows are left-aligned, and the rule below the header is printed that way.
            cmd(EscPos.ALIGN_LEFT)
            rule()
        }

        fun vehicle(record: ParkingRecord) {
            row("Ticket No:", ticketNumber(record))
            if (record.vehicleNumber.isNotBlank()) {
                // Vehicle number centred and in double size.
                cmd(EscPos.ALIGN_CENTER)
                cmd(EscPos.BIG_BOLD_ON)
                // Cut to half the width because double-width characters take two columns.
                line(record.vehicleNumber.take(width / 2))
                cmd(EscPos.BIG_BOLD_OFF)
                cmd(EscPos.ALIGN_LEFT)
            }
            row("Type:", vehicleTypeLabel(record.vehicleType))
        }

        fun finish(footer: String): PrintedTicket {
            rule()
            cmd(EscPos.ALIGN_CENTER)
            line(footer)
            // Feeds before cutting so the footer is not cut through.
            cmd(EscPos.feedLines(4))
            cmd(EscPos.CUT)
            return PrintedTicket(out.toByteArray(), preview, width)
        }
    }
}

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
