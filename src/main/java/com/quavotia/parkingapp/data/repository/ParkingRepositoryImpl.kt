/*
 * Stores and reads parking records for the signed-in tenant. Every read is a Flow that re-runs its
 * DAO query whenever the session's tenantId changes. Every write either builds a new ParkingRecord
 * or copies an existing one, saves it through the DAO, and then asks SyncScheduler for an
 * immediate sync. Charges come from the billing model and vehicle-type rates held in
 * PreferencesManager.
 */
package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.ParkingDao
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.sync.SyncScheduler
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.ceil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

@Singleton
class ParkingRepositoryImpl @Inject constructor(
    private val dao: ParkingDao,
    private val prefs: PreferencesManager,
    private val authRepository: AuthRepository,
    private val staffRepository: StaffRepository,
    private val syncScheduler: SyncScheduler
) : ParkingRepository {

    // The active session's tenantId; empty while signed out. Every per-tenant
    // query below is scoped to it.
    private val tenantId: Flow<String> = authRepository.authState
        .map { (it as? AuthUiState.SignedIn)?.tenantId.orEmpty() }
        .distinctUntilChanged()

    /**
     * Each of these flows restarts its query when the tenant changes. While signed out, it queries
     * with an empty tenantId.
     */
    override val activeRecords: Flow<List<ParkingRecord>> = forTenant { dao.getActiveRecords(it) }
    override val completedRecords: Flow<List<ParkingRecord>> = forTenant { dao.getCompletedRecords(it) }
    override val activeCount: Flow<Int> = forTenant { dao.getActiveCount(it) }
    override val pendingSyncCount: Flow<Int> = forTenant { dao.getUnsyncedCount(it) }
    override val conflictCount: Flow<Int> = forTenant { dao.getConflictCount(it) }

    /**
     * The DAO sum can be null, for example when no checkouts fall in the window, so null is
     * reported as 0.0.
     */
    override fun earningsSince(startTimestamp: Long): Flow<Double> =
        forTenant { dao.getEarningsSince(it, startTimestamp) }.map { it ?: 0.0 }

    override fun checkoutCountSince(startTimestamp: Long): Flow<Int> =
        forTenant { dao.getCheckoutCountSince(it, startTimestamp) }

    override fun search(query: String): Flow<List<ParkingRecord>> =
        forTenant { dao.searchRecords(it, query) }

    override fun recordsInRange(start: Long, end: Long): Flow<List<ParkingRecord>> =
        forTenant { dao.getRecordsInRange(it, start, end) }

    /** "Who recorded this" label — the current staff member's name, or the session email for owners. */
    private fun operatorName(signedIn: AuthUiState.SignedIn?): String =
        staffRepository.currentUser.value?.takeIf { !it.isOwner }?.name
            ?: signedIn?.email.orEmpty()

    /**
     * The auth state is read once with first(), so a sign-out during the call does not change the
     * tenant. The plate is normalised by trimming and uppercasing, so " ka01 " is stored as
     * "KA01". A fresh ticket number is issued on each call.
     */
    override suspend fun checkIn(vehicleNumber: String, vehicleType: String): ParkingRecord {
        val signedIn = authRepository.authState.first() as? AuthUiState.SignedIn
        val record = ParkingRecord(
            id = UUID.randomUUID().toString(),
            tenantId = signedIn?.tenantId.orEmpty(),
            locationId = PreferencesManager.DEFAULT_LOCATION_ID,
            operatorUserId = operatorName(signedIn),
            vehicleNumber = vehicleNumber.trim().uppercase(),
            vehicleType = vehicleType,
            entryTime = System.currentTimeMillis(),
            status = "ACTIVE",
            ticketNo = prefs.issueTicketNumber()
        )
        // The sync is requested only after the row has been inserted.
        dao.insertRecord(record)
        syncScheduler.requestImmediateSync()
        return record
    }

    /**
     * Entry and exit share the same timestamp, so the charge is for zero elapsed time. FIXED gives
     * the rate. HOURLY rounds 0 hours up to the 1-hour minimum, giving basePrice.
     */
    override suspend fun checkInAndPay(
        vehicleNumber: String,
        vehicleType: String,
        paymentMode: String
    ): ParkingRecord {
        val signedIn = authRepository.authState.first() as? AuthUiState.SignedIn
        val now = System.currentTimeMillis()
        val base = ParkingRecord(
            id = UUID.randomUUID().toString(),
            tenantId = signedIn?.tenantId.orEmpty(),
            locationId = PreferencesManager.DEFAULT_LOCATION_ID,
            operatorUserId = operatorName(signedIn),
            vehicleNumber = vehicleNumber.trim().uppercase(),
            vehicleType = vehicleType,
            entryTime = now,
            ticketNo = prefs.issueTicketNumber()
        )
        // The base record is built first so calculateCharge can read its entryTime.
        val record = base.copy(
            exitTime = now,
            calculatedAmount = calculateCharge(base, now),
            status = "COMPLETED",
            paymentMode = paymentMode
        )
        dao.insertRecord(record)
        syncScheduler.requestImmediateSync()
        return record
    }

    override suspend fun getRecord(recordId: String): ParkingRecord? = dao.getRecordById(recordId)

    /**
     * The result is only computed here; callers decide whether to store it.
     */
    override fun calculateCharge(record: ParkingRecord, exitTime: Long): Double {
        return when (prefs.billingModel) {
            BillingModel.FIXED ->
                prefs.vehicleTypeFor(record.vehicleType).rate
            BillingModel.HOURLY -> {
                val type = prefs.vehicleTypeFor(record.vehicleType)
                // Elapsed milliseconds become hours, rounded up with a minimum of 1. For example,
                // 130 minutes is 2.17 hours, which becomes 3, so the charge is basePrice + 2 ×
                // hourlyRate. A zero or negative span counts as 1 hour.
                val elapsedHours = ceil((exitTime - record.entryTime) / 60000.0 / 60.0)
                    .coerceAtLeast(1.0)
                type.basePrice + (elapsedHours.toInt() - 1) * type.hourlyRate
            }
        }
    }

    /**
     * An unknown recordId returns without doing anything.
     */
    override suspend fun recordReprint(recordId: String) {
        val existing = dao.getRecordById(recordId) ?: return
        val signedIn = authRepository.authState.first() as? AuthUiState.SignedIn
        val now = System.currentTimeMillis()
        // Only SYNCED rows move back to PENDING so the reprint gets uploaded. Any other sync
        // status is kept. The version is bumped on every change.
        val updated = existing.copy(
            reprintCount = existing.reprintCount + 1,
            lastReprintAt = now,
            lastReprintBy = operatorName(signedIn),
            syncStatus = if (existing.syncStatus == "SYNCED") "PENDING"
                         else existing.syncStatus,
            version = existing.version + 1
        )
        dao.updateRecord(updated)
        syncScheduler.requestImmediateSync()
    }

    /**
     * Returns null if the record is missing or no longer ACTIVE, so a second checkout of the same
     * record never charges again.
     */
    override suspend fun checkout(recordId: String, paymentMode: String): ParkingRecord? {
        val existing = dao.getRecordById(recordId) ?: return null
        if (existing.status != "ACTIVE") return null
        val now = System.currentTimeMillis()
        // The charge is calculated from the stored entryTime up to now.
        val updated = existing.copy(
            exitTime = now,
            calculatedAmount = calculateCharge(existing, now),
            status = "COMPLETED",
            paymentMode = paymentMode,
            syncStatus = if (existing.syncStatus == "SYNCED") "PENDING"
                         else existing.syncStatus,
            version = existing.version + 1
        )
        dao.updateRecord(updated)
        syncScheduler.requestImmediateSync()
        return updated
    }

    /** Scopes a per-tenant query to the session's tenantId. */
    private fun <T> forTenant(query: (String) -> Flow<T>): Flow<T> =
        tenantId.flatMapLatest { query(it) }
}
