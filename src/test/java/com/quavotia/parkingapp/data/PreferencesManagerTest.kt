/*
 * Drives PreferencesManager through ticket numbering, settings seeding, pending edits and the
 * adoption of remote settings rows. It works on the app's real preferences file. storePeriod
 * writes the stored period key directly, so a test can jump to a new period without waiting.
 * remote builds a SharedSettings row with only the fields these tests vary, and pushPending stands
 * for a successful settings push.
 */
package com.quavotia.parkingapp.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = PreferencesManager(context)

    /** Makes the stored ticket period look like one long past. */
    private fun storePeriod(key: String) =
        context.getSharedPreferences("parking_app_prefs", Context.MODE_PRIVATE)
            .edit().putString("ticket_period", key).commit()

    private fun remote(tenantId: String, basePrice: Double?, pin: String?, upi: String?, mode: String? = null) =
        SharedSettings(
            tenantId = tenantId, billingModel = null, vehicleTypesJson = null, rate2Wheeler = null,
            rate4Wheeler = null, rateOther = null, basePrice = basePrice, hourlyRate = null,
            receiptBusinessName = null, receiptAddress = null, ticketPrefix = null,
            ticketResetMode = mode, ownerPinHash = pin, upiQrText = upi,
        )

    /**
     * Marks the current pending snapshot as pushed; with nothing pending it does nothing.
     */
    private fun pushPending() = prefs.pendingSharedSettings()?.let { prefs.markSharedSettingsPushed(it) }

    @Test fun ticketNumbersRunOnAndRestartOnlyInANewPeriod() {
        // The default series is prefix "KT-" with numbers padded to two digits, so the first two
        // issued are KT-01 and KT-02.
        assertEquals(listOf("KT-01", "KT-02"), List(2) { prefs.issueTicketNumber() })
        storePeriod("2000-01-01")
        assertEquals("KT-03", prefs.issueTicketNumber()) // NEVER ignores the period

        // The fourth argument goes between prefix and number, so "BC", "a" and 7 give BCa07.
        prefs.saveTicketSeries("BC", 7, TicketResetMode.DAILY, "a")
        assertEquals(TicketSeries("BC", 7, TicketResetMode.DAILY, "a"), prefs.ticketSeries)
        assertEquals(listOf("BCa07", "BCa08"), List(2) { prefs.issueTicketNumber() })
        storePeriod("2000-01-01")
        // After a period change, ticketSeries already reports 1 before any number is issued.
        assertEquals(1, prefs.ticketSeries.nextNumber)
        assertEquals(listOf("BCa01", "BCa02"), List(2) { prefs.issueTicketNumber() })

        // Numbers wider than two digits are not cut, so 120 prints as M-120; a monthly period key
        // holds only year and month.
        prefs.saveTicketSeries("M-", 120, TicketResetMode.MONTHLY, "")
        assertEquals("M-120", prefs.issueTicketNumber())
        storePeriod("2000-01")
        assertEquals("M-01", prefs.issueTicketNumber())
        assertEquals("M-02", prefs.issueTicketNumber())
    }

    @Test fun firstBindWithLocalSettingsSeedsAndDiscardSeedDropsIt() {
        // A value set before any tenant is bound counts as local settings, so binding t1 yields a
        // seed that carries 45.0.
        prefs.basePrice = 45.0
        prefs.bindSettingsTenant("t1")
        val seed = prefs.pendingSharedSettings()!!
        assertTrue(seed.isSeed)
        assertEquals("t1", seed.tenantId)
        assertEquals(45.0, seed.basePrice!!, 0.0)

        // After discardSeed nothing is pending, so the remote 60.0 replaces the local 45.0.
        prefs.discardSeed()
        assertNull(prefs.pendingSharedSettings())
        prefs.applyRemoteSettings(remote("t1", 60.0, null, null))
        assertEquals(60.0, prefs.basePrice, 0.0)
    }

    @Test fun editMarksEditAndOnlyThePushOfTheLatestEditClearsIt() {
        prefs.bindSettingsTenant("t1")
        assertNull(prefs.pendingSharedSettings()) // nothing local, so no seed
        // An edit made after binding is pending as an edit, not as a seed.
        prefs.receiptAddress = "Main St"
        val first = prefs.pendingSharedSettings()!!
        assertFalse(first.isSeed)
        prefs.discardSeed() // an edit is not a seed
        // Each edit raises editCount by one, and the newest snapshot holds the latest billing
        // model.
        prefs.billingModel = BillingModel.HOURLY
        val second = prefs.pendingSharedSettings()!!
        assertEquals(first.editCount + 1, second.editCount)
        assertEquals("HOURLY", second.billingModel)

        // Pushing the older snapshot leaves the newer one pending, so an edit made while a push is
        // in flight is not lost.
        prefs.markSharedSettingsPushed(first)
        assertEquals(second, prefs.pendingSharedSettings())
        prefs.applyRemoteSettings(remote("t1", 99.0, null, null))
        // basePrice was never set in this test, so 30.0 is the value it reads in a new file; the
        // remote 99.0 is refused.
        assertEquals(30.0, prefs.basePrice, 0.0) // blocked while an edit is pending

        prefs.markSharedSettingsPushed(second)
        assertNull(prefs.pendingSharedSettings())
    }

    @Test fun remoteRowIsAdoptedOnlyForTheBoundTenantAndNullPinOrUpiRemoves() {
        prefs.bindSettingsTenant("t1")
        // Local values for t1 are set and then pushed, so no pending edit blocks the remote rows
        // that follow; the one issued ticket moves the counter to 2.
        prefs.setOwnerPinHash("t1", "old-hash")
        prefs.upiQrText = "upi://pay?pa=old@bank"
        prefs.basePrice = 45.0
        prefs.issueTicketNumber()
        pushPending()

        // A row for another tenant is ignored completely, including its PIN and UPI fields.
        prefs.applyRemoteSettings(remote("t2", 70.0, "other", "upi://other"))
        assertEquals(45.0, prefs.basePrice, 0.0)
        assertEquals("old-hash", prefs.getOwnerPinHash("t1"))

        // Unlike basePrice, a null PIN hash or UPI text removes the local value.
        prefs.applyRemoteSettings(remote("t1", null, null, null, mode = "DAILY"))
        assertEquals(45.0, prefs.basePrice, 0.0) // a null field leaves the local value
        assertNull(prefs.getOwnerPinHash("t1"))
        assertNull(prefs.upiQrText)
        // A changed reset mode keeps the counter going.
        assertEquals(TicketSeries("KT-", 2, TicketResetMode.DAILY), prefs.ticketSeries)

        // Non-null remote values replace the local ones, and adopting a row leaves nothing
        // pending.
        prefs.applyRemoteSettings(remote("t1", 50.0, "new-hash", "upi://pay?pa=new@bank"))
        assertEquals(50.0, prefs.basePrice, 0.0)
        assertEquals("new-hash", prefs.getOwnerPinHash("t1"))
        assertEquals("upi://pay?pa=new@bank", prefs.upiQrText)
        assertNull(prefs.pendingSharedSettings())
    }
}
