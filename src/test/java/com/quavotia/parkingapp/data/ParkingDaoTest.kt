/*
 * Checks how mergeRemoteRecord folds a server copy of a record into the local table. The outcome
 * depends on whether the local row is absent, synced or pending. local is a row at version 2.
 * remote is the same id completed on the server at version 3, with no ticket number.
 */
package com.quavotia.parkingapp.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParkingDaoTest {

    /**
     * Room otherwise rejects queries on the main thread, which is where runBlocking runs these DAO
     * calls.
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(), ParkingDatabase::class.java
    ).allowMainThreadQueries().build()
    private val dao = db.parkingDao()

    private val local = ParkingRecord(
        id = "r1", tenantId = "t", operatorUserId = "anna", vehicleNumber = "KA01",
        vehicleType = "CAR", entryTime = 1_000L, ticketNo = "T-1", version = 2, lastSyncedVersion = 2,
    )
    private val remote = local.copy(
        exitTime = 5_000L, calculatedAmount = 40.0, status = "COMPLETED", paymentMode = "UPI",
        syncStatus = "SYNCED", version = 3, lastSyncedVersion = 3, ticketNo = null,
    )

    /**
     * Each test gets a new database, which is closed after it.
     */
    @After fun close() = db.close()

    @Test fun mergeInsertsAnAbsentRowAndReplacesASyncedOneKeepingItsTicketNo() = runBlocking {
        // With no row yet, the merge inserts remote as it is.
        dao.mergeRemoteRecord(remote)
        assertEquals(remote, dao.getRecordById("r1"))

        // A synced local row is replaced by remote, except that remote's null ticketNo keeps the
        // local "T-1".
        dao.updateRecord(local.copy(syncStatus = "SYNCED"))
        dao.mergeRemoteRecord(remote)
        assertEquals(remote.copy(ticketNo = "T-1"), dao.getRecordById("r1"))
    }

    @Test fun mergeFlagsAPendingRowConflictOnlyForANewerRemoteVersion() = runBlocking {
        dao.insertRecord(local)
        // Remote version 2 is not newer than the local 2, so the pending row is left untouched.
        dao.mergeRemoteRecord(remote.copy(version = 2))
        assertEquals(local, dao.getRecordById("r1"))

        // Version 3 is newer, so the local data stays and only the status becomes CONFLICT.
        dao.mergeRemoteRecord(remote)
        assertEquals(local.copy(syncStatus = "CONFLICT"), dao.getRecordById("r1"))

        // An even newer version 9 leaves a row already in conflict exactly as it is.
        dao.mergeRemoteRecord(remote.copy(version = 9))
        assertEquals(local.copy(syncStatus = "CONFLICT"), dao.getRecordById("r1"))
    }
}
