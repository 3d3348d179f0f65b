/*
 * Keeps the printer and receipt settings stored in PreferencesManager mirrored in StateFlows for
 * observers, and turns parking records, reports and test requests into printed tickets. Each
 * setter writes the preference and then updates its flow. All print calls go through send, which
 * reads the selected printer, builds the ticket on the IO dispatcher and routes it to the built-in
 * head or to a Bluetooth printer by MAC. Errors come back as a Result instead of being thrown.
 * Auto-print runs on a scope that lasts as long as this singleton and shows failures in a toast.
 */
package com.quavotia.parkingapp.data.repository

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.printing.BluetoothPrinter
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.data.printing.BuiltInPrinter
import com.quavotia.parkingapp.data.printing.ParkingReceiptBuilder
import com.quavotia.parkingapp.data.printing.PrintedTicket
import com.quavotia.parkingapp.data.printing.RateInfo
import com.quavotia.parkingapp.data.printing.ShopInfo
import com.quavotia.parkingapp.data.reports.ParkingReport
import com.quavotia.parkingapp.data.sync.SyncScheduler

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop

@Singleton
class PrinterRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: PreferencesManager,
    private val parkingRepository: ParkingRepository,
    private val syncScheduler: SyncScheduler
) : PrinterRepository {

    /**
     * SupervisorJob keeps one failed child from cancelling the others, such as the settings
     * collector started in init.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Property initializers run in order, so storedPrinter reads prefs here during construction,
     * before init runs.
     */
    private val _selectedPrinter = MutableStateFlow(storedPrinter())
    override val selectedPrinter: StateFlow<BtPrinterDevice?> = _selectedPrinter.asStateFlow()

    private val _paperWidthMm = MutableStateFlow(prefs.paperWidthMm)
    override val paperWidthMm: StateFlow<Int> = _paperWidthMm.asStateFlow()

    private val _businessName = MutableStateFlow(prefs.receiptBusinessName)
    override val businessName: StateFlow<String> = _businessName.asStateFlow()

    private val _address = MutableStateFlow(prefs.receiptAddress)
    override val address: StateFlow<String> = _address.asStateFlow()

    private val _autoPrint = MutableStateFlow(prefs.autoPrint)
    override val autoPrint: StateFlow<Boolean> = _autoPrint.asStateFlow()

    private val _printPreview = MutableStateFlow(prefs.printPreview)
    override val printPreview: StateFlow<Boolean> = _printPreview.asStateFlow()

    // Refresh the shop header whenever settings are applied; the first (initial) emission is skipped.
    init {
        appScope.launch {
            prefs.settingsApplied.drop(1).collect {
                // The emitted value is ignored; both fields are re-read from prefs on each
                // emission.
                _businessName.value = prefs.receiptBusinessName
                _address.value = prefs.receiptAddress
            }
        }
    }

    private fun storedPrinter(): BtPrinterDevice? {
        // Without a stored MAC there is no printer. A missing name falls back to the MAC, so the
        // device always has a label.
        val mac = prefs.btPrinterMac ?: return null
        return BtPrinterDevice(prefs.btPrinterName ?: mac, mac)
    }

    override fun setPrinter(device: BtPrinterDevice) {
        // Both name and MAC are saved so that storedPrinter can rebuild the same device on the
        // next launch.
        prefs.btPrinterMac = device.mac
        prefs.btPrinterName = device.name
        _selectedPrinter.value = device
    }

    override fun clearPrinter() {
        prefs.btPrinterMac = null
        prefs.btPrinterName = null
        _selectedPrinter.value = null
    }

    override fun setPaperWidth(mm: Int) {
        // Any Int is stored as given. paperMm ignores this value while the built-in printer is
        // selected.
        prefs.paperWidthMm = mm
        _paperWidthMm.value = mm
    }

    override fun setBusinessName(name: String) {
        // Blank or whitespace-only input falls back to the default name, so the receipt header is
        // never empty.
        val value = name.trim().ifEmpty { PreferencesManager.DEFAULT_BUSINESS_NAME }
        prefs.receiptBusinessName = value
        _businessName.value = value
        // A sync is requested on every call, even when the value has not changed.
        syncScheduler.requestImmediateSync()
    }

    override fun setAddress(address: String) {
        // Unlike the business name, a blank address has no default and is stored as an empty
        // string.
        val value = address.trim()
        prefs.receiptAddress = value
        _address.value = value
        syncScheduler.requestImmediateSync()
    }

    /**
     * Reads prefs on each call rather than the flows, so every ticket uses the latest stored
     * header.
     */
    private fun shop() = ShopInfo(
        name = prefs.receiptBusinessName,
        address = prefs.receiptAddress,
    )

    // Paper width used for formatting: the built-in head is fixed 58mm; a BT printer uses its setting.
    private fun paperMm(): Int =
        if (BuiltInPrinter.isSelected(_selectedPrinter.value)) 58 else prefs.paperWidthMm

    override fun setAutoPrint(enabled: Boolean) {
        prefs.autoPrint = enabled
        _autoPrint.value = enabled
    }

    override fun setPrintPreview(enabled: Boolean) {
        prefs.printPreview = enabled
        _printPreview.value = enabled
    }

    /** Builds a ticket for the selected printer and sends it (built-in or Bluetooth). */
    private suspend fun send(build: (BtPrinterDevice) -> PrintedTicket): Result<Unit> {
        // The printer is read once. A change made while the job runs does not affect this print.
        // With no printer, the failure returns before any thread switch.
        val printer = _selectedPrinter.value
            ?: return Result.failure(IllegalStateException("No printer selected - pick one in Settings"))
        return withContext(Dispatchers.IO) {
            // build runs inside runCatching, so exceptions from ticket formatting become a failed
            // Result, the same as transport errors.
            runCatching {
                val ticket = build(printer)
                if (BuiltInPrinter.isSelected(printer)) {
                    BuiltInPrinter.print(context, ticket)
                } else {
                    // The Bluetooth path sends only the ticket's raw bytes to the MAC, while the
                    // built-in printer receives the whole ticket.
                    BluetoothPrinter.printRaw(context, printer.mac, ticket.bytes)
                }
            }
        }
    }

    override suspend fun testPrint(): Result<Unit> = send { printer ->
        ParkingReceiptBuilder.buildTestPrint(shop(), printer.name, paperMm())
    }

    override suspend fun printCheckInTicket(record: ParkingRecord): Result<Unit> = send { checkInTicket(record) }

    private fun checkInTicket(record: ParkingRecord): PrintedTicket {
        // The charge is quoted as of the entry time, so the check-in ticket shows the amount due
        // at zero elapsed time next to the vehicle type's base and hourly rates.
        val quote = parkingRepository.calculateCharge(record, record.entryTime)
        val vt = prefs.vehicleTypeFor(record.vehicleType)
        val rate = RateInfo(prefs.billingModel, quote, vt.basePrice, vt.hourlyRate)
        return ParkingReceiptBuilder.buildCheckInTicket(record, shop(), rate, paperMm())
    }

    override suspend fun printReport(report: ParkingReport, periodLabel: String): Result<Unit> = send {
        ParkingReceiptBuilder.buildReportSummary(report, periodLabel, shop(), paperMm())
    }

    override suspend fun printCheckoutReceipt(record: ParkingRecord): Result<Unit> = send { checkoutReceipt(record) }

    // A record whose exit time equals its entry time gets the paid ticket; otherwise the full receipt.
    private fun checkoutReceipt(record: ParkingRecord): PrintedTicket =
        if (record.exitTime != null && record.exitTime == record.entryTime)
            ParkingReceiptBuilder.buildPaidTicket(record, shop(), paperMm())
        else
            ParkingReceiptBuilder.buildCheckoutReceipt(record, shop(), paperMm())

    /**
     * Builds the same ticket that the print path would send, but without sending it. It runs on
     * the caller's thread, not on IO.
     */
    override fun ticketPreview(record: ParkingRecord, isCheckout: Boolean): PrintedTicket =
        if (isCheckout) checkoutReceipt(record) else checkInTicket(record)

    override fun autoPrintInBackground(record: ParkingRecord, isCheckout: Boolean) {
        // Both conditions are checked when the call is made. If either fails, the method returns
        // silently with no toast.
        if (!prefs.autoPrint || _selectedPrinter.value == null) return
        appScope.launch {
            // The job starts on Main, but send moves the build and the printing to IO.
            val result = if (isCheckout) printCheckoutReceipt(record) else printCheckInTicket(record)
            // Success shows nothing. If the printer is cleared after the check at the top, the
            // toast reads "Print failed: No printer selected - pick one in Settings".
            result.exceptionOrNull()?.let { err ->
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, "Print failed: ${err.message}",
                        Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
