/*
 * Contract for receipt printing and its settings: the chosen Bluetooth printer, paper width,
 * header text and print toggles are exposed as StateFlows and changed through setters. Tickets can
 * be rendered for preview, printed in the background, or printed by suspend calls that return a
 * Result.
 */
package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.data.printing.PrintedTicket
import com.quavotia.parkingapp.data.reports.ParkingReport
import kotlinx.coroutines.flow.StateFlow

interface PrinterRepository {
    /**
     * Nullable, since there may be no printer selected.
     */
    val selectedPrinter: StateFlow<BtPrinterDevice?>
    val paperWidthMm: StateFlow<Int>
    val businessName: StateFlow<String>
    val address: StateFlow<String>
    val autoPrint: StateFlow<Boolean>
    val printPreview: StateFlow<Boolean>

    fun setPrinter(device: BtPrinterDevice)
    fun clearPrinter()
    fun setPaperWidth(mm: Int)
    fun setBusinessName(name: String)
    fun setAddress(address: String)
    fun setAutoPrint(enabled: Boolean)
    fun setPrintPreview(enabled: Boolean)
    /**
     * Builds the ticket content without printing it.
     */
    fun ticketPreview(
        record: ParkingRecord,
        isCheckout: Boolean
    ): PrintedTicket
    /**
     * Not suspending and returns nothing, so its outcome does not reach the caller.
     */
    fun autoPrintInBackground(record: ParkingRecord, isCheckout: Boolean)
    suspend fun printCheckInTicket(record: ParkingRecord): Result<Unit>
    suspend fun printCheckoutReceipt(record: ParkingRecord): Result<Unit>
    suspend fun printReport(report: ParkingReport, periodLabel: String): Result<Unit>
    suspend fun testPrint(): Result<Unit>
}
