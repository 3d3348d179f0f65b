/*
 * Contract for the parking record store: check-in, checkout with payment, charge calculation, and
 * Flows of record lists, counts and earnings that screens can observe as the data changes.
 */
package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.ParkingRecord
import kotlinx.coroutines.flow.Flow

interface ParkingRepository {
    val activeRecords: Flow<List<ParkingRecord>>
    val completedRecords: Flow<List<ParkingRecord>>
    val activeCount: Flow<Int>

    /** Records not yet synced with the server. */
    val pendingSyncCount: Flow<Int>

    /** Records in sync conflict. */
    val conflictCount: Flow<Int>

    suspend fun checkIn(vehicleNumber: String, vehicleType: String): ParkingRecord

    /** Admission and payment in one step. */
    suspend fun checkInAndPay(vehicleNumber: String, vehicleType: String, paymentMode: String): ParkingRecord

    /**
     * Returns a nullable record, so callers must handle a null result.
     */
    suspend fun checkout(recordId: String, paymentMode: String): ParkingRecord?
    fun calculateCharge(record: ParkingRecord, exitTime: Long = System.currentTimeMillis()): Double
    suspend fun getRecord(recordId: String): ParkingRecord?
    fun recordsInRange(start: Long, end: Long): Flow<List<ParkingRecord>>
    fun earningsSince(startTimestamp: Long): Flow<Double>
    fun checkoutCountSince(startTimestamp: Long): Flow<Int>
    fun search(query: String): Flow<List<ParkingRecord>>

    /** Logs a receipt reprint. */
    suspend fun recordReprint(recordId: String)
}
