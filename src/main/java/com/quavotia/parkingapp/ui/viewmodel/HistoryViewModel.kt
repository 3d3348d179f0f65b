/*
 * Shows completed parking records and reprints their checkout receipts, with limits for signed-in
 * users who cannot manage. isAttendant is derived from the staff repository's current user and
 * drives both the visible record list and the reprint check. A successful reprint goes through the
 * printer repository, then raises the record's reprint count through the parking repository.
 * Outcomes come back to the caller as a message string.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.data.repository.ParkingRepository
import com.quavotia.parkingapp.data.repository.PrinterRepository
import com.quavotia.parkingapp.data.repository.StaffRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val parkingRepository: ParkingRepository,
    private val printerRepository: PrinterRepository,
    staffRepository: StaffRepository
) : ViewModel() {

    val selectedPrinter: StateFlow<BtPrinterDevice?> = printerRepository.selectedPrinter

    /** True when a user is signed in who cannot manage; such users see and reprint only recent receipts. */
    val isAttendant: StateFlow<Boolean> = staffRepository.currentUser
        .map { it?.canManage == false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, staffRepository.currentUser.value?.canManage == false)

    /**
     * Recomputes whenever either the records or the attendant flag changes; attendants get the
     * first ATTENDANT_VISIBLE entries in the order the repository emits them.
     */
    val completedRecords: Flow<List<ParkingRecord>> =
        combine(parkingRepository.completedRecords, isAttendant) { records, attendant ->
            if (attendant) records.take(ATTENDANT_VISIBLE) else records
        }

    fun reprintReceipt(record: ParkingRecord, onResult: (String) -> Unit) {
        // Reads the flag's current value, so managers and signed-out users skip the limit
        // entirely; a record with reprintCount 10 has 0 left and is refused without printing.
        if (isAttendant.value && reprintsLeft(record) == 0) {
            onResult("Reprint limit reached for this receipt")
            return
        }
        viewModelScope.launch {
            val result = printerRepository.printCheckoutReceipt(record)
            // The reprint is counted only after the printer reports success; a failure just
            // reports the exception message.
            if (result.isSuccess) {
                parkingRepository.recordReprint(record.id)
                onResult("Receipt sent to printer")
            }
            result.exceptionOrNull()?.let {
                onResult("Print failed: ${it.message}")
            }
        }
    }

    companion object {
        /** Only the last N receipts are visible to attendants at any time. */
        const val ATTENDANT_VISIBLE = 5
        /** Maximum times an attendant may reprint a given receipt. */
        const val MAX_ATTENDANT_REPRINTS = 10

        /**
         * Clamped so counts above the maximum read as zero, for example 10 - 12 = -2 becomes 0.
         */
        fun reprintsLeft(record: ParkingRecord): Int =
            (MAX_ATTENDANT_REPRINTS - record.reprintCount).coerceAtLeast(0)
    }
}
