/*
 * Exercises ParkingRepositoryImpl against an in-memory Room database and real preferences, with
 * the auth and staff repositories replaced by fixed flows and with a scheduler that only counts
 * immediate sync requests. The charge tests set the billing model in preferences and price one
 * record for a chosen stay. The round-trip test checks in, checks out and compares what the
 * repository returns with what the DAO stored.
 */
package com.quavotia.parkingapp.data.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.ParkingDatabase
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.data.sync.SyncScheduler
import com.quavotia.parkingapp.fake
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParkingRepositoryImplTest {

    /**
     * Main-thread queries are allowed because runBlocking calls the DAO on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(), ParkingDatabase::class.java
    ).allowMainThreadQueries().build()
    /**
     * Only CAR is configured, with rates 40, 25 and 15; any other code is priced at rateOther.
     */
    private val prefs = PreferencesManager(ApplicationProvider.getApplicationContext()).apply {
        vehicleTypes = listOf(VehicleType("CAR", "Car", 40.0, 25.0, 15.0))
    }
    private var syncRequests = 0

    /**
     * Signed in as an owner of tenant-1 with no staff session, so check-ins record the owner's
     * email as operator.
     */
    private val repo = ParkingRepositoryImpl(
        db.parkingDao(),
        prefs,
        fake<AuthRepository>("getAuthState" to
            MutableStateFlow(AuthUiState.SignedIn("owner@lot.test", "tenant-1", "OWNER"))),
        fake<StaffRepository>("getCurrentUser" to MutableStateFlow<SessionUser?>(null)),
        object : SyncScheduler {
            override fun schedulePeriodic() = Unit
            override fun requestImmediateSync() { syncRequests++ }
        },
    )

    @After fun close() = db.close()

    /**
     * Entry is fixed at 1,000,000 ms and the exit is entry plus stayMs.
     */
    private fun charge(model: BillingModel, stayMs: Long, type: String = "CAR"): Double {
        prefs.billingModel = model
        val record = ParkingRecord(
            id = "r", tenantId = "t", operatorUserId = "op", vehicleNumber = "KA01",
            vehicleType = type, entryTime = 1_000_000L
        )
        return repo.calculateCharge(record, 1_000_000L + stayMs)
    }

    @Test fun fixedChargeIsTheTypeRateWhateverTheStay() {
        // FIXED ignores the stay: 5 hours still costs the CAR fixed rate of 40.
        assertEquals(40.0, charge(BillingModel.FIXED, 5 * 3_600_000L), 0.0)
        // A code with no configured type is priced at rateOther.
        assertEquals(prefs.rateOther, charge(BillingModel.FIXED, 0L, "TRUCK"), 0.0)
    }

    @Test fun hourlyChargeBillsBasePlusEachStartedExtraHour() {
        // HOURLY worked cases: 0 ms and exactly 1 h cost the first-hour 25; 1 h plus 1 ms starts a
        // second hour, 25 + 15 = 40; 150 min leaves 1.5 extra hours, rounded up to 2, so 25 + 2 ×
        // 15 = 55.
        assertEquals(25.0, charge(BillingModel.HOURLY, 0L), 0.0)
        assertEquals(25.0, charge(BillingModel.HOURLY, 3_600_000L), 0.0)
        assertEquals(40.0, charge(BillingModel.HOURLY, 3_600_001L), 0.0)
        assertEquals(55.0, charge(BillingModel.HOURLY, 150 * 60_000L), 0.0)
    }

    @Test fun checkInThenCheckoutStoresTheTicketAndTheChargeOnce() = runBlocking {
        prefs.billingModel = BillingModel.HOURLY
        // The number is trimmed and upper-cased, and the first ticket issued is KT-01.
        val parked = repo.checkIn(" ka01ab ", "CAR")
        assertEquals("KT-01", parked.ticketNo)
        assertEquals("KA01AB", parked.vehicleNumber)
        assertEquals("owner@lot.test", parked.operatorUserId)
        assertEquals(parked, db.parkingDao().getRecordById(parked.id))

        val done = repo.checkout(parked.id, "UPI")!!
        assertEquals("COMPLETED", done.status)
        assertEquals(25.0, done.calculatedAmount!!, 0.0)
        // Checkout bumps the record's version once.
        assertEquals(2, done.version)
        assertEquals(done, db.parkingDao().getRecordById(parked.id))
        // A record that is already completed cannot be checked out again, and the call gives null.
        assertNull(repo.checkout(parked.id, "CASH"))
        // One request for the check-in and one for the checkout; the refused second checkout
        // requests none.
        assertEquals(2, syncRequests)
    }
}
