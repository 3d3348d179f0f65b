/*
 * Exposes dashboard figures straight from the parking repository, such as active vehicles, today's
 * earnings and checkouts, and pending-sync and conflict counts. It also lets the user request an
 * immediate sync.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel

import com.quavotia.parkingapp.data.repository.ParkingRepository
import com.quavotia.parkingapp.data.sync.SyncScheduler

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.Calendar

import javax.inject.Inject

@HiltViewModel
class DashboardViewModel @Inject constructor(
    parkingRepository: ParkingRepository,
    private val syncScheduler: SyncScheduler
) : ViewModel() {

    val activeCount = parkingRepository.activeCount
    val activeRecords = parkingRepository.activeRecords
    /**
     * The day start is computed once, when the view model is built, so these figures keep that
     * start even after midnight passes.
     */
    val todayEarnings = parkingRepository.earningsSince(getTodayStartTimestamp())
    val todayCheckouts = parkingRepository.checkoutCountSince(getTodayStartTimestamp())
    val pendingSyncCount = parkingRepository.pendingSyncCount
    val conflictCount = parkingRepository.conflictCount

    /**
     * Zeroes the time fields in the default time zone, so 14:35:20.500 becomes 00:00:00.000 on the
     * same day.
     */
    private fun getTodayStartTimestamp(): Long {
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    fun syncNow() {
        syncScheduler.requestImmediateSync()
    }
}
