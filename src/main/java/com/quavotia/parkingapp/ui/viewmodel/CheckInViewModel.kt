/*
 * Drives the check-in screen. Under the fixed billing model a vehicle is checked in and paid in
 * one repository call; otherwise it is only checked in. The resulting record then either becomes a
 * pending preview, which the screen later prints or dismisses, or is auto-printed in the
 * background.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.repository.ParkingRepository
import com.quavotia.parkingapp.data.repository.PrinterRepository
import com.quavotia.parkingapp.data.repository.SettingsRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class CheckInViewModel @Inject constructor(
    private val parkingRepository: ParkingRepository,
    private val printerRepository: PrinterRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * These are exposed straight from the repositories; billingModel and vehicleTypes are read
     * through .value here, so their current values drive the check-in path and rate lookups.
     */
    val billingModel = settingsRepository.billingModel
    val vehicleTypes = settingsRepository.vehicleTypes
    val autoPrint = printerRepository.autoPrint
    val selectedPrinter = printerRepository.selectedPrinter
    val upiQrText = settingsRepository.upiQrText

    // Fixed rate for the given vehicle type code, or 0 if the type is unknown.
    fun fixedRateFor(vehicleType: String): Double =
        vehicleTypes.value.firstOrNull { it.code == vehicleType }?.rate ?: 0.0

    // Set when "preview before printing" is on.
    private val _preview = MutableStateFlow<TicketPreview?>(null)
    val preview = _preview.asStateFlow()

    fun checkIn(
        vehicleNumber: String,
        vehicleType: String,
        paymentMode: String,
        onComplete: (ParkingRecord, Boolean) -> Unit
    ) {
        viewModelScope.launch {
            // The billing model is read once per check-in, and the same flag picks both the
            // repository call and the ticket kind: for example, FIXED leads to checkInAndPay and a
            // checkout-style receipt.
            val isFixed = billingModel.value == BillingModel.FIXED
            val record = if (isFixed) {
                parkingRepository.checkInAndPay(vehicleNumber, vehicleType, paymentMode)
            } else {
                parkingRepository.checkIn(vehicleNumber, vehicleType)
            }
            // Exactly one output path runs per check-in: true stores a TicketPreview for
            // printPreview to use, and false hands the record to background auto-print.
            val showPreview = printerRepository.printPreview.value
            if (showPreview) {
                _preview.value = TicketPreview(
                    record = record,
                    ticket = printerRepository.ticketPreview(record, isFixed),
                    isCheckout = isFixed
                )
            } else {
                printerRepository.autoPrintInBackground(record, isCheckout = isFixed)
            }
            // Runs inside the coroutine after the record exists; the Boolean tells the caller
            // whether a preview is now pending.
            onComplete(record, showPreview)
        }
    }

    // Prints the previewed check-in ticket or checkout receipt.
    fun printPreview(onResult: (Result<Unit>) -> Unit) {
        // With no pending preview this returns without launching anything, so onResult is never
        // called.
        val p = _preview.value ?: return
        viewModelScope.launch {
            // isCheckout was set from the fixed-billing flag at check-in, so paid fixed-rate
            // records print a receipt and others print an entry ticket.
            val result = if (p.isCheckout) printerRepository.printCheckoutReceipt(p.record)
                         else printerRepository.printCheckInTicket(p.record)
            onResult(result)
        }
    }

    /**
     * printPreview leaves the preview set, so it stays pending until this is called.
     */
    fun dismissPreview() {
        _preview.value = null
    }
}
