/*
 * Exposes billing, vehicle-type, ticket-series, UPI QR and receipt-printer settings to a settings
 * screen, passing most reads and edits straight through to SettingsRepository or
 * PrinterRepository. Bluetooth device lists, scan state and a busy flag live here as private
 * MutableStateFlows and are published read-only. Slower actions (QR import, pairing, diagnostics,
 * test print) run in viewModelScope, raise isBusy around the work and report a user-facing message
 * through a callback instead of a flow.
 */
package com.quavotia.parkingapp.ui.viewmodel

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.TicketResetMode
import com.quavotia.parkingapp.data.TicketSeries
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.data.payments.UpiQr
import com.quavotia.parkingapp.data.printing.BluetoothPrinterScanner
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.data.printing.BuiltInPrinter
import com.quavotia.parkingapp.data.printing.PrinterDiagnostics
import com.quavotia.parkingapp.data.repository.PrinterRepository
import com.quavotia.parkingapp.data.repository.SettingsRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the application context rather than an activity's, so keeping it in a view model does not
 * hold a screen in memory.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val printerRepository: PrinterRepository
) : ViewModel() {

    /**
     * Repository flows are handed out as-is, so the screen observes the same instances the
     * repositories update.
     */
    val billingModel: StateFlow<BillingModel> = settingsRepository.billingModel
    val vehicleTypes: StateFlow<List<VehicleType>> = settingsRepository.vehicleTypes
    val ticketSeries: StateFlow<TicketSeries> = settingsRepository.ticketSeries
    /**
     * Kotlin runs initializers in declaration order, so this refresh runs after the first three
     * properties are assigned and before the printer flows below.
     */
    init { settingsRepository.refreshTicketSeries() }
    val upiQrText: StateFlow<String?> = settingsRepository.upiQrText
    val selectedPrinter: StateFlow<BtPrinterDevice?> = printerRepository.selectedPrinter
    val paperWidthMm: StateFlow<Int> = printerRepository.paperWidthMm
    val receiptBusinessName: StateFlow<String> = printerRepository.businessName
    val receiptAddress: StateFlow<String> = printerRepository.address
    val autoPrint: StateFlow<Boolean> = printerRepository.autoPrint
    val printPreview: StateFlow<Boolean> = printerRepository.printPreview

    /**
     * Stays empty until refreshBondedDevices is called.
     */
    private val _bondedDevices = MutableStateFlow<List<BtPrinterDevice>>(emptyList())
    val bondedDevices: StateFlow<List<BtPrinterDevice>> = _bondedDevices.asStateFlow()

    // Devices found by the last discovery scan.
    private val _discoveredDevices = MutableStateFlow<List<BtPrinterDevice>>(emptyList())
    val discoveredDevices: StateFlow<List<BtPrinterDevice>> = _discoveredDevices.asStateFlow()

    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    // True while a QR import, pairing, diagnostics run or test print is in progress.
    private val _isBusy = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = _isBusy.asStateFlow()

    fun updateBillingModel(model: BillingModel) = settingsRepository.updateBillingModel(model)

    /**
     * Returns the repository's Boolean unchanged; the nullable prices are forwarded as given.
     */
    fun addVehicleType(name: String, rate: Double?, basePrice: Double?, hourlyRate: Double?): Boolean =
        settingsRepository.addVehicleType(name, rate, basePrice, hourlyRate)

    fun removeVehicleType(code: String) = settingsRepository.removeVehicleType(code)

    fun updateVehicleTypes(updated: List<VehicleType>) = settingsRepository.updateVehicleTypes(updated)

    /** Configure the print-ticket number sequence. See SettingsRepository.updateTicketSeries. */
    fun updateTicketSeries(prefix: String, nextNumber: Int, resetMode: TicketResetMode, phoneLetter: String) =
        settingsRepository.updateTicketSeries(prefix, nextNumber, resetMode, phoneLetter)

    // --- UPI QR ---

    /** Decode a picked QR image and store it as the UPI QR. Calls [onResult] on the main thread. */
    fun importUpiQr(uri: Uri, onResult: (String) -> Unit) {
        viewModelScope.launch {
            _isBusy.value = true
            // Decoding runs on Dispatchers.Default; withContext resumes on viewModelScope's main
            // dispatcher, so the repository write and onResult happen on the main thread.
            val result = withContext(Dispatchers.Default) { UpiQr.import(context, uri) }
            // Busy is cleared before the outcome is mapped to a message.
            _isBusy.value = false
            onResult(when (result) {
                is UpiQr.ImportResult.Ok -> {
                    // Only a successful import is stored; every other outcome leaves the saved QR
                    // as it was.
                    settingsRepository.setUpiQrText(result.upiText)
                    "UPI QR saved"
                }
                UpiQr.ImportResult.NoQrFound -> "No QR code found in that image - crop closer to the QR and try again"
                UpiQr.ImportResult.NotUpi -> "That QR is not a UPI payment QR"
                UpiQr.ImportResult.Unreadable -> "Could not open that image"
            })
        }
    }

    /**
     * Clears the stored QR by writing null.
     */
    fun removeUpiQr() = settingsRepository.setUpiQrText(null)

    // --- Bluetooth printer ---

    fun isBluetoothOn(): Boolean = BluetoothPrinterScanner.isBluetoothOn(context)

    fun refreshBondedDevices() {
        // A synchronous read that replaces the whole list.
        _bondedDevices.value = BluetoothPrinterScanner.bondedDevices(context)
    }

    /** Scan for new nearby devices; ignored while a scan is already running. */
    fun scanForNewDevices() {
        // viewModelScope dispatches on Dispatchers.Main.immediate, so a call from the main thread
        // sets _isScanning before launch returns and a second tap is rejected here.
        if (_isScanning.value) return
        viewModelScope.launch {
            _isScanning.value = true
            // Replaces the previous results, so an empty scan clears the list.
            _discoveredDevices.value = BluetoothPrinterScanner.discoverNewDevices(context)
            _isScanning.value = false
        }
    }

    /** Pair a device then select it as the active printer. */
    fun choosePrinter(device: BtPrinterDevice, onResult: (String) -> Unit) {
        viewModelScope.launch {
            _isBusy.value = true
            val paired = BluetoothPrinterScanner.bondDevice(context, device.mac)
            _isBusy.value = false
            if (paired) {
                // The printer is only selected after pairing succeeds; on failure the current
                // selection is kept.
                printerRepository.setPrinter(device)
                // Re-read so the newly bonded device shows in bondedDevices.
                refreshBondedDevices()
                // Move it from "discovered" to "paired".
                _discoveredDevices.value = _discoveredDevices.value.filterNot { it.mac == device.mac }
                onResult("Printer set: ${device.name}")
            } else {
                onResult("Pairing with ${device.name} failed - try again or pair in Android Bluetooth settings")
            }
        }
    }

    fun clearPrinter() = printerRepository.clearPrinter()

    /**
     * Selects the built-in device directly, with no pairing step.
     */
    fun useBuiltInPrinter() = printerRepository.setPrinter(BuiltInPrinter.device)

    fun setPaperWidth(mm: Int) = printerRepository.setPaperWidth(mm)
    fun setReceiptBusinessName(name: String) = printerRepository.setBusinessName(name)
    fun setReceiptAddress(address: String) = printerRepository.setAddress(address)
    fun setAutoPrint(enabled: Boolean) = printerRepository.setAutoPrint(enabled)
    fun setPrintPreview(enabled: Boolean) = printerRepository.setPrintPreview(enabled)

    /** Build a diagnostic report for the selected printer on the IO dispatcher and pass it to [onReport]. */
    fun runPrinterDiagnostics(onReport: (String) -> Unit) {
        viewModelScope.launch {
            _isBusy.value = true
            val report = withContext(Dispatchers.IO) {
                // Reads the selection once when the run starts, which is null if no printer is
                // chosen.
                PrinterDiagnostics.build(context, printerRepository.selectedPrinter.value)
            }
            _isBusy.value = false
            onReport(report)
        }
    }

    /** Print a test page. Reports a message via [onResult] on the main thread. */
    fun testPrint(onResult: (String) -> Unit) {
        viewModelScope.launch {
            _isBusy.value = true
            val result = printerRepository.testPrint()
            // A Result is either success or failure, so exactly one of these two messages is sent;
            // a failure with a null message reads "Print failed: null".
            if (result.isSuccess) onResult("Test page sent to printer")
            result.exceptionOrNull()?.let { onResult("Print failed: ${it.message}") }
            // Unlike the other actions, busy is cleared only after the callback has run.
            _isBusy.value = false
        }
    }
}
