/*
 * Checks ReportsViewModel's report against a real in-memory Room database written through
 * ParkingRepositoryImpl, whose auth fake signs in an owner of tenant t1 and whose sync scheduler
 * does nothing. Preferences are set to hourly billing with a single CAR type, and the settings
 * fake offers the same list. The fields are built before init swaps the main dispatcher for an
 * unconfined test one. close must undo that swap and close the database after each test.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.ParkingDatabase
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.ParkingRepositoryImpl
import com.quavotia.parkingapp.data.repository.PrinterRepository
import com.quavotia.parkingapp.data.repository.SessionUser
import com.quavotia.parkingapp.data.repository.SettingsRepository
import com.quavotia.parkingapp.data.repository.StaffRepository
import com.quavotia.parkingapp.data.sync.SyncScheduler
import com.quavotia.parkingapp.fake
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ReportsViewModelTest {

    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(), ParkingDatabase::class.java
    ).build()
    private val types = listOf(VehicleType("CAR", "Car", 40.0, 25.0, 15.0))
    private val prefs = PreferencesManager(ApplicationProvider.getApplicationContext()).apply {
        billingModel = BillingModel.HOURLY
        vehicleTypes = types
    }

    private val repo = ParkingRepositoryImpl(
        db.parkingDao(),
        prefs,
        fake<AuthRepository>("getAuthState" to MutableStateFlow(AuthUiState.SignedIn("o@lot.test", "t1", "OWNER"))),
        fake<StaffRepository>("getCurrentUser" to MutableStateFlow<SessionUser?>(null)),
        object : SyncScheduler {
            override fun schedulePeriodic() = Unit
            override fun requestImmediateSync() = Unit
        },
    )

    init { Dispatchers.setMain(UnconfinedTestDispatcher()) }

    @After fun close() {
        db.close()
        Dispatchers.resetMain()
    }

    @Test fun todaysReportCountsVehiclesStillParkedOrLeftAfterThePeriod() = runTest {
        val day = 86_400_000L
        // The writes finish here, before the view model exists, so its first report already
        // includes them.
        runBlocking {
            repo.checkIn("KA01", "CAR")
            val paid = repo.checkIn("KA02", "CAR")
            repo.checkout(paid.id, "UPI")
            // Entered yesterday, left today: counted in yesterday's entries only.
            db.parkingDao().insertRecord(
                ParkingRecord(
                    id = "y", tenantId = "t1", operatorUserId = "o@lot.test", vehicleNumber = "KA03",
                    vehicleType = "CAR", entryTime = System.currentTimeMillis() - day,
                    exitTime = System.currentTimeMillis(), calculatedAmount = 25.0, status = "COMPLETED", paymentMode = "CASH"
                )
            )
        }
        val vm = ReportsViewModel(
            repo,
            fake<PrinterRepository>("getSelectedPrinter" to MutableStateFlow(null)),
            fake<SettingsRepository>("getVehicleTypes" to MutableStateFlow(types)),
        )
        // first skips the null the report starts from and waits for the first built report, which
        // is today's.
        val today = vm.report.first { it != null }!!
        // Today's entries are KA01 and KA02. The billed vehicles are KA02 and KA03, which both
        // left today, so KA01, still parked, counts as in but not as billed.
        assertEquals(2, today.vehiclesIn)
        assertEquals(2, today.vehiclesBilled)
        // 50.0 is KA03's stored 25.0 plus 25.0 for KA02's checkout under these rates.
        assertEquals(50.0, today.revenue, 0.0)

        vm.selectPeriod(ReportPeriod.YESTERDAY)
        // The start check skips today's report, which the flow still holds, until yesterday's
        // replaces it.
        val yesterday = vm.report.first { it != null && it.start < today.start }!!
        assertEquals(1, yesterday.vehiclesIn)
        // KA03 left after yesterday ended, so yesterday bills nothing even though it counts KA03's
        // entry.
        assertEquals(0, yesterday.vehiclesBilled)
    }
}
