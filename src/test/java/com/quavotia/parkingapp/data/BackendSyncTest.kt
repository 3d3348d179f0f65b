package com.quavotia.parkingapp.data

import android.content.Context
import android.content.ContextWrapper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quavotia.parkingapp.data.graphql.AmplifySetup
import com.quavotia.parkingapp.data.repository.AccountNotConfirmedException
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthRepositoryImpl
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.ParkingRepositoryImpl
import com.quavotia.parkingapp.data.repository.SettingsRepositoryImpl
import com.quavotia.parkingapp.data.repository.StaffRepositoryImpl
import com.quavotia.parkingapp.data.repository.SubscriptionRepositoryImpl
import com.quavotia.parkingapp.data.sync.EntitySyncAdapter
import com.quavotia.parkingapp.data.sync.ParkingRecordSyncAdapter
import com.quavotia.parkingapp.data.sync.SettingsSyncAdapter
import com.quavotia.parkingapp.data.sync.StaffSyncAdapter
import com.quavotia.parkingapp.data.sync.SyncEngineImpl
import com.quavotia.parkingapp.data.sync.SyncScheduler
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BackendStandIn
import standin.SignInStandIn

/** Account, sync and subscription jobs through the repositories, against the two stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BackendSyncTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val noSync = object : SyncScheduler {
        override fun schedulePeriodic() = Unit
        override fun requestImmediateSync() = Unit
    }

    @Before
    fun start() {
        BackendStandIn.start()
        AmplifySetup.configure(app)
    }

    private suspend fun AuthRepository.ready() = authState.first { it !is AuthUiState.Loading }

    private fun newEmail() = "u-${UUID.randomUUID()}@example.com"

    /** A new account, confirmed with the code that was sent, and signed in. */
    private suspend fun signedIn(email: String = newEmail(), admin: Boolean = false): AuthRepositoryImpl {
        val auth = AuthRepositoryImpl(app, noSync).also { it.ready() }
        auth.signUp(email, "pass-word").getOrThrow()
        auth.confirmSignUp(email, SignInStandIn.codeSentTo(email)!!).getOrThrow()
        if (admin) SignInStandIn.addUserToGroup(email, "PLATFORM_ADMIN")
        auth.signIn(email, "pass-word").getOrThrow()
        return auth
    }

    /** One phone of the tenant: its own database and preferences. */
    private inner class Device(auth: AuthRepository, name: String) {
        val prefs = PreferencesManager(object : ContextWrapper(app) {
            override fun getSharedPreferences(file: String, mode: Int) = super.getSharedPreferences(name + file, mode)
        })
        val db = Room.inMemoryDatabaseBuilder(app, ParkingDatabase::class.java).build()
        val staff = StaffRepositoryImpl(db.staffDao(), prefs, auth, noSync)
        val parking = ParkingRepositoryImpl(db.parkingDao(), prefs, auth, staff, noSync)
        val settings = SettingsRepositoryImpl(prefs, noSync)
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
    fun signUpConfirmSignInRestoreAndReset() = runBlocking {
        val email = newEmail()
        val auth = AuthRepositoryImpl(app, noSync)
        assertEquals(AuthUiState.SignedOut, auth.ready())
        assertTrue(auth.signUp(email, "first-pass").getOrThrow())
        assertTrue(auth.signIn(email, "first-pass").exceptionOrNull() is AccountNotConfirmedException)
        assertTrue(auth.confirmSignUp(email, "12345").isFailure)
        auth.confirmSignUp(email, SignInStandIn.codeSentTo(email)!!).getOrThrow()

        assertEquals("Incorrect email or password.", auth.signIn(email, "wrong").exceptionOrNull()?.message)
        assertEquals("No account found for this email.", auth.signIn(newEmail(), "first-pass").exceptionOrNull()?.message)
        auth.signIn(email, "first-pass").getOrThrow()
        val session = auth.authState.value as AuthUiState.SignedIn
        assertEquals(listOf(email, "OWNER", false), listOf(session.email, session.role, session.isPlatformAdmin))
        assertTrue(session.tenantId.isNotBlank())
        assertEquals(session, AuthRepositoryImpl(app, noSync).ready())

        auth.signOut()
        assertEquals(AuthUiState.SignedOut, AuthRepositoryImpl(app, noSync).ready())
        auth.resetPassword(email).getOrThrow()
        auth.confirmResetPassword(email, "second-pass", SignInStandIn.codeSentTo(email)!!).getOrThrow()
        auth.signIn(email, "second-pass").getOrThrow()
        assertEquals(session.tenantId, (auth.authState.value as AuthUiState.SignedIn).tenantId)
    }

    @Test
    fun recordReachesSecondDeviceAndStaleVersionIsConflict() = runBlocking {
        val auth = signedIn()
        val a = Device(auth, "a_")
        val b = Device(auth, "b_")
        val record = a.parking.checkIn("ka01ab1234", "4-WHEELER")
        assertTrue(a.engine.runSync())
        a.parking.checkout(record.id, "CASH")
        assertTrue(a.engine.runSync())
        assertEquals("SYNCED", a.db.parkingDao().getRecordById(record.id)!!.syncStatus)

        assertTrue(b.engine.runSync())
        val pulled = b.db.parkingDao().getRecordById(record.id)!!
        assertEquals(listOf("KA01AB1234", "COMPLETED", "CASH", 2), listOf(pulled.vehicleNumber, pulled.status, pulled.paymentMode, pulled.version))
        assertEquals(record.ticketNo, pulled.ticketNo)

        // Both reprint; A pushes first, so B's update is conditioned on a version the server no longer holds.
        a.parking.recordReprint(record.id)
        b.parking.recordReprint(record.id)
        assertTrue(a.engine.runSync())
        assertTrue(b.engine.runSync())
        assertEquals("CONFLICT", b.db.parkingDao().getRecordById(record.id)!!.syncStatus)
        assertEquals(1, b.parking.conflictCount.first())
    }

    @Test
    fun staffAndSharedSettingsRoundTrip() = runBlocking {
        val auth = signedIn()
        val a = Device(auth, "a_")
        val b = Device(auth, "b_")
        // Settings A holds before its first sync are pushed as the tenant's seed; B adopts them.
        a.settings.updateBillingModel(BillingModel.HOURLY)
        a.staff.create("Asha", "4321", StaffRole.MANAGER)
        assertTrue(a.engine.runSync())
        assertTrue(b.engine.runSync())
        assertEquals(BillingModel.HOURLY, b.prefs.billingModel)
        assertEquals("Asha", b.staff.findByPin("4321")?.name)

        // An edit on B is written over the existing row and adopted by A.
        b.settings.updateTicketSeries("GATE-", 1, TicketResetMode.DAILY, "")
        assertTrue(b.engine.runSync())
        assertTrue(a.engine.runSync())
        assertEquals("GATE-", a.prefs.ticketSeries.prefix)
        assertEquals(TicketResetMode.DAILY, a.prefs.ticketSeries.resetMode)
    }

    @Test
    fun subscriptionStaysLockedUntilPlatformAdminGrantsIt() = runBlocking {
        val ownerEmail = newEmail()
        val tenant = (signedIn(ownerEmail).authState.value as AuthUiState.SignedIn).tenantId
        val subs = SubscriptionRepositoryImpl()
        subs.ensureSubscription().getOrThrow()
        assertNull(subs.getBillingSubscription(tenant).getOrThrow())
        assertTrue(subs.redeemLicenseKey("PARK-AAAA-BBBB-CCCC").exceptionOrNull()!!.message!!.contains("Invalid license key"))
        val end = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)
        listOf(
            subs.listTenants(), subs.listLicenseKeys(), subs.generateLicenseKey(30, null, ownerEmail),
            subs.grantSubscription(tenant, "PRO", end, "CASH", null, ownerEmail),
        ).forEach { assertTrue(it.exceptionOrNull()!!.message!!.contains("Not Authorized")) }

        // Signing in over the owner's session; the admin sees the tenant by its owner's email.
        assertTrue((signedIn(admin = true).authState.value as AuthUiState.SignedIn).isPlatformAdmin)
        assertEquals(ownerEmail, subs.listTenants().getOrThrow().single { it.tenantId == tenant }.name)
        subs.grantSubscription(tenant, "PRO", end, "UPI", null, "admin").getOrThrow()
        val granted = subs.getBillingSubscription(tenant).getOrThrow()!!
        assertEquals(listOf("ACTIVE", end / 1000 * 1000), listOf(granted.status, granted.currentPeriodEnd))
        assertFalse(granted.isLocked)
        subs.cancelSubscription(tenant).getOrThrow()
        assertEquals("CANCELLED", subs.getBillingSubscription(tenant).getOrThrow()!!.status)

        val key = subs.generateLicenseKey(30, "promo", "admin").getOrThrow()
        assertEquals("UNUSED", subs.listLicenseKeys().getOrThrow().single { it.licenseKey == key }.status)
        assertTrue(subs.redeemLicenseKey(key).isFailure)
    }
}
