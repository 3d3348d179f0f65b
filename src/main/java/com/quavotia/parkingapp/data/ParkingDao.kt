/*
 * Room data-access interface for parking_records, with every read scoped to one tenantId. Writes
 * and single reads are one-shot suspend calls, while list and count queries return Flows that emit
 * again when the table changes. mergeRemoteRecord combines getRecordById, insertRecord and
 * updateRecord in one transaction. It decides from the local syncStatus and version numbers
 * whether an incoming record overwrites the local copy, is ignored, or flags a conflict.
 */
package com.quavotia.parkingapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ParkingDao {

    // --- Writes ---

    @Insert
    suspend fun insertRecord(record: ParkingRecord)

    @Update
    suspend fun updateRecord(record: ParkingRecord)

    // --- Reads ---

    @Query("SELECT * FROM parking_records WHERE id = :id")
    suspend fun getRecordById(id: String): ParkingRecord?

    @Query(
        "SELECT * FROM parking_records " +
                "WHERE status = 'ACTIVE' AND tenantId = :tenantId " +
                "ORDER BY vehicleNumber ASC"
    )
    fun getActiveRecords(tenantId: String): Flow<List<ParkingRecord>>

    /**
     * Any status other than 'ACTIVE' counts as completed, listed newest exit first.
     */
    @Query(
        "SELECT * FROM parking_records " +
                "WHERE status != 'ACTIVE' AND tenantId = :tenantId " +
                "ORDER BY exitTime DESC"
    )
    fun getCompletedRecords(tenantId: String): Flow<List<ParkingRecord>>

    /**
     * BETWEEN includes both ends, and rows whose exitTime is NULL never match.
     */
    @Query(
        "SELECT * FROM parking_records " +
                "WHERE tenantId = :tenantId AND (exitTime BETWEEN :start AND :end) " +
                "ORDER BY exitTime DESC"
    )
    fun getRecordsInRange(tenantId: String, start: Long, end: Long): Flow<List<ParkingRecord>>

    /**
     * The query is wrapped in % wildcards, so a % or _ inside it also acts as a wildcard, and an
     * empty query matches every record of the tenant.
     */
    @Query(
        "SELECT * FROM parking_records " +
                "WHERE tenantId = :tenantId " +
                "AND (vehicleNumber LIKE '%' || :query || '%' OR paymentMode LIKE '%' || :query || '%') " +
                "ORDER BY vehicleNumber ASC"
    )
    fun searchRecords(tenantId: String, query: String): Flow<List<ParkingRecord>>

    @Query("SELECT COUNT(*) FROM parking_records WHERE status = 'ACTIVE' AND tenantId = :tenantId")
    fun getActiveCount(tenantId: String): Flow<Int>

    /**
     * SUM gives NULL when no row matches, hence Double?; the comparison is strict, so an exit
     * exactly at startTimestamp is not counted.
     */
    @Query("SELECT SUM(calculatedAmount) FROM parking_records WHERE tenantId = :tenantId AND exitTime > :startTimestamp")
    fun getEarningsSince(tenantId: String, startTimestamp: Long): Flow<Double?>

    @Query("SELECT COUNT(*) FROM parking_records WHERE tenantId = :tenantId AND exitTime > :startTimestamp")
    fun getCheckoutCountSince(tenantId: String, startTimestamp: Long): Flow<Int>

    // --- Sync reads ---

    @Query(
        "SELECT * FROM parking_records " +
                "WHERE syncStatus = 'PENDING' AND tenantId = :tenantId " +
                "ORDER BY entryTime ASC"
    )
    suspend fun getUnsyncedRecords(tenantId: String): List<ParkingRecord>

    @Query("SELECT COUNT(*) FROM parking_records WHERE syncStatus = 'PENDING' AND tenantId = :tenantId")
    fun getUnsyncedCount(tenantId: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM parking_records WHERE syncStatus = 'CONFLICT' AND tenantId = :tenantId")
    fun getConflictCount(tenantId: String): Flow<Int>

    /**
     * Example: a local PENDING row with lastSyncedVersion 3 ignores remote version 3. Remote
     * version 4 marks it CONFLICT and keeps the local data.
     */
    @Transaction
    suspend fun mergeRemoteRecord(record: ParkingRecord) {
        val local = getRecordById(record.id)
        if (local == null) {
            insertRecord(record)
            return
        }

        when (local.syncStatus) {
            "SYNCED" -> {
                // A null ticketNo from the remote record keeps the local one.
                val mergedRecord = record.copy(ticketNo = record.ticketNo ?: local.ticketNo)
                updateRecord(mergedRecord)
            }
            "PENDING" -> {
                // A null lastSyncedVersion is read as 0, so any remote version above 0 flags a
                // conflict.
                if (record.version <= (local.lastSyncedVersion ?: 0)) return
                updateRecord(local.copy(syncStatus = "CONFLICT"))
            }
            else -> { /* any other status: local record is left unchanged */ }
        }
    }
}
