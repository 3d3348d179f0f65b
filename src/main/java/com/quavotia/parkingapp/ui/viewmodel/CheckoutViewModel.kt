/*
 * Backs the checkout screen. It loads a record, exposes the vehicle type's rates and the
 * repository's charge for an exit time, then closes the record with a payment mode and auto-prints
 * a receipt. Billing model and UPI text are passed through from settings.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.data.repository.ParkingRepository
import com.quavotia.parkingapp.data.repository.PrinterRepository
import com.quavotia.parkingapp.data.repository.SettingsRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class CheckoutViewModel @Inject constructor(
    private val parkingRepository: ParkingRepository,
    private val printerRepository: PrinterRepository,
    settingsRepository: SettingsRepository,
    private val prefs: PreferencesManager
) : ViewModel() {

    val billingModel = settingsRepository.billingModel
    val upiQrText = settingsRepository.upiQrText

    /** Rates for this record's vehicle type. */
    fun pricesFor(record: ParkingRecord): VehicleType = prefs.vehicleTypeFor(record.vehicleType)

    suspend fun getRecord(recordId: String): ParkingRecord? =
        parkingRepository.getRecord(recordId)

    /**
     * exitTime defaults to the clock at call time, so each call gives the charge up to that moment
     * rather than a fixed exit.
     */
    fun calculateCharge(record: ParkingRecord, exitTime: Long = System.currentTimeMillis()): Double =
        parkingRepository.calculateCharge(record, exitTime)

    fun checkout(recordId: String, paymentMode: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            // A null record skips printing, but onComplete still runs, so the caller is signalled
            // even when checkout returned nothing.
            val record = parkingRepository.checkout(recordId, paymentMode)
            if (record != null) printerRepository.autoPrintInBackground(record, isCheckout = true)
            onComplete()
        }
    }
}
