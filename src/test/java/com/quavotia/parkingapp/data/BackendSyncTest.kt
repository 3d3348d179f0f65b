/*
 * Covers two sync paths. The first carries staff and shared settings between two simulated phones
 * of one account through BackendStandIn. The second checks NetworkMonitorImpl's online flag during
 * a network handover. Each Device has its own in-memory database and preference files, but both
 * share one signed-in AuthRepository, so they push and pull as the same tenant. Scheduling is
 * replaced by noSync, so nothing syncs until a test calls runSync itself.
 */
package com.quavotia.parkingapp.data

import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quavotia.parkingapp.data.graphql.AmplifySetup
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthRepositoryImpl
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.SettingsRepositoryImpl
import com.quavotia.parkingapp.data.repository.StaffRepositoryImpl
import com.quavotia.parkingapp.data.sync.EntitySyncAdapter
import com.quavotia.parkingapp.data.sync.NetworkMonitorImpl
import com.quavotia.parkingapp.data.sync.ParkingRecordSyncAdapter
import com.quavotia.parkingapp.data.sync.SettingsSyncAdapter
import com.quavotia.parkingapp.data.sync.StaffSyncAdapter
import com.quavotia.parkingapp.data.sync.SyncEngineImpl
import com.quavotia.parkingapp.data.sync.SyncScheduler
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.BackendStandIn
import standin.SignInStandIn

/** Staff and shared settings sync between two phones of a tenant, against the two stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BackendSyncTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Both calls do nothing, so a write that asks for a sync triggers none; each test decides when
     * sync runs.
     */
    private val noSync = object : SyncScheduler {
        override fun schedulePeriodic() = Unit
        override fun requestImmediateSync() = Unit
    }

    @Before
    fun start() {
        // Runs before each test, bringing BackendStandIn up before Amplify is configured with the
        // app context.
        BackendStandIn.start()
        AmplifySetup.configure(app)
    }

    /**
     * Suspends until auth has left Loading, so the calls that follow see a settled auth state.
     */
    private suspend fun AuthRepository.ready() = authState.first { it !is AuthUiState.Loading }

    /** A new account, confirmed with the code that was sent, and signed in. */
    private suspend fun signedIn(): AuthRepositoryImpl {
        // A random address per run keeps the account new, so sign-up never meets an existing user.
        val email = "u-${UUID.randomUUID()}@example.com"
        val auth = AuthRepositoryImpl(app, noSync).also { it.ready() }
        auth.signUp(email, "pass-word").getOrThrow()
        // The code comes from SignInStandIn for that address; !! fails the test at once if none
        // was recorded.
        auth.confirmSignUp(email, SignInStandIn.codeSentTo(email)!!).getOrThrow()
        auth.signIn(email, "pass-word").getOrThrow()
        return auth
    }

    /** One phone of the tenant: its own database and preferences. */
    private inner class Device(auth: AuthRepository, name: String) {
        /**
         * Prefixing every preference file name with the device name gives each Device separate
         * SharedPreferences on the one app context.
         */
        val prefs = PreferencesManager(object : ContextWrapper(app) {
            override fun getSharedPreferences(file: String, mode: Int) = super.getSharedPreferences(name + file, mode)
        })
        /**
         * Each Device has its own in-memory database, so rows reach the other device only through
         * sync.
         */
        val db = Room.inMemoryDatabaseBuilder(app, ParkingDatabase::class.java).build()
        val staff = StaffRepositoryImpl(db.staffDao(), prefs, auth, noSync)
        val settings = SettingsRepositoryImpl(prefs, noSync)
        /**
         * The engine runs all three adapters over this device's DAOs and preferences, all signed
         * in through the shared auth.
         */
        val engine = SyncEngineImpl(
            setOf<EntitySyncAdapter<*>>(
                ParkingRecordSyncAdapter(db.parkingDao(), auth),
                StaffSyncAdapter(db.staffDao(), auth),
                SettingsSyncAdapter(prefs, auth),
            ),
            prefs,
        )
    }

    @Test
    fun staffAndSharedSettingsRoundTrip() = runBlocking {
        val auth = signedIn()
        val a = Device(auth, "a_")
        val b = Device(auth, "b_")
        // Settings A holds before its first sync are pushed as the tenant's seed; B adopts them.
        a.settings.updateBillingModel(BillingModel.HOURLY)
        // The member is created with a PIN on A; after sync B finds the member by that same PIN.
        a.staff.create("Asha", "4321", StaffRole.MANAGER)
        // A syncs first, so its seed settings and staff row are on the server before B pulls;
        // runSync must report true.
        assertTrue(a.engine.runSync())
        assertTrue(b.engine.runSync())
        // B had no settings of its own, so it takes A's HOURLY billing model.
        assertEquals(BillingModel.HOURLY, b.prefs.billingModel)
        assertEquals("Asha", b.staff.findByPin("4321")?.name)

        // An edit on B is written over the existing row and adopted by A.
        b.settings.updateTicketSeries("GATE-", 1, TicketResetMode.DAILY, "")
        // B pushes its edit before A pulls, so one round each is enough for A to see it.
        assertTrue(b.engine.runSync())
        assertTrue(a.engine.runSync())
        assertEquals("GATE-", a.prefs.ticketSeries.prefix)
        assertEquals(TicketResetMode.DAILY, a.prefs.ticketSeries.resetMode)
    }

    /** Wi-Fi to cellular: the new network comes up before the old one is lost, and sync stays online. */
    @Test
    fun theNetworkStaysOnlineWhileAnotherValidatedNetworkRemains() {
        // Building the monitor registers a network callback; single() fetches it and fails if
        // there are none or several.
        val monitor = NetworkMonitorImpl(app)
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        // One capabilities object with VALIDATED is reused for both networks.
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val wifi = ShadowNetwork.newInstance(1)
        val cellular = ShadowNetwork.newInstance(2)
        for (network in listOf(wifi, cellular)) {
            callback.onAvailable(network)
            callback.onCapabilitiesChanged(network, validated)
        }
        // Losing Wi-Fi leaves cellular validated, so isOnline stays true; only losing the last
        // network turns it false.
        callback.onLost(wifi)
        assertTrue(monitor.isOnline.value)
        callback.onLost(cellular)
        assertFalse(monitor.isOnline.value)
    }
}
