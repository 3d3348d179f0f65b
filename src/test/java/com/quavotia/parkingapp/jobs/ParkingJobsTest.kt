/*
 * Drives parking from the dashboard: check-in under hourly and fixed billing, the preview dialog,
 * the active list and its search, checkout with UPI, the dashboard tiles, history reprints,
 * reports with print and CSV export, and syncing with a second device. Billing model, preview and
 * UPI settings are committed to the app's preferences before launch(). Printer output is read
 * through printed() and the CSV through the chooser intent the app starts. Jobs that write no
 * billing model see each check-in paid at once.
 */
package com.quavotia.parkingapp.jobs

import android.content.Intent
import androidx.room.Room
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quavotia.parkingapp.data.ParkingDatabase
import com.quavotia.parkingapp.data.repository.AuthRepositoryImpl
import com.quavotia.parkingapp.data.sync.ParkingRecordSyncAdapter
import com.quavotia.parkingapp.data.sync.SyncScheduler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 10-16: parking, from the dashboard (on a tall screen, so every row is laid out). */
@Config(qualifiers = "w400dp-h2000dp")
class ParkingJobsTest : JobTest() {

    /**
     * Each check-in waits for the dashboard again before the next one starts.
     */
    private fun checkIn(vehicle: String, type: String = "4-Wheeler") {
        click("Check in")
        type("Vehicle number", vehicle)
        click(type)
        click("Check in")
        waitText("Parked now")
    }

    @Test fun job10_hourlyCheckInIsActiveWithTheNextTicketAndPrints() {
        unlockedOwner()
        // Committed before launch() so the app starts in hourly mode.
        prefs.edit().putString("billing_model", "HOURLY").commit()
        bluetoothPrinter()
        launch()
        click("Check in")
        type("Vehicle number", "mh12ab1234")
        click("4-Wheeler")
        // The form shows the chosen type's first-hour price before anything is saved.
        waitText("First hour: ₹30.00")
        click("Check in")
        waitToast("Checked in KT-01")
        // The active row shows the ticket number and the vehicle number in upper case.
        waitText("KT-01  ·  MH12AB1234")
        // Printing follows the toast, so the test polls until the ticket title reaches the socket.
        waitFor { "PARKING TICKET" in printed() }
    }

    @Test fun job10_withPreviewTheTicketShowsFirstAndPrintsFromTheDialog() {
        unlockedOwner()
        // With preview on, nothing is printed until Print is pressed in the dialog; no type is
        // picked, so the form's default type is used.
        prefs.edit().putString("billing_model", "HOURLY").putBoolean("print_preview", true).commit()
        bluetoothPrinter()
        launch()
        click("Check in")
        type("Vehicle number", "ka05")
        click("Check in")
        waitText("Bill Preview")
        click("Print")
        waitFor { "KA05" in printed() }
    }

    /**
     * No billing model is written, and the check-in is charged and completed at once: today's
     * collection shows the 2-Wheeler rate and nothing stays parked.
     */
    @Test fun job11_fixedCheckInIsPaidAtOnceWithTheTypesRateAndMode() {
        unlockedOwner()
        launch()
        click("Check in")
        type("Vehicle number", "ka01")
        click("2-Wheeler")
        waitText("Rate: ₹20.00")
        click("Card")
        click("Check in")
        waitText("Today's collection")
        waitText("₹20.00")
        waitText("No vehicles parked")
        assertFalse(shown("KA01"))
        click("History")
        waitText("₹20.00 · CARD")
    }

    @Test fun job12_activeParkingListsAndSearchesByVehicleNumber() {
        unlockedOwner()
        prefs.edit().putString("billing_model", "HOURLY").commit()
        launch()
        checkIn("AB11")
        checkIn("CD22")
        click("Active parking")
        waitText("AB11")
        waitText("CD22")
        // Lower-case search text still matches the upper-case number.
        type("Search vehicle number", "cd")
        waitFor { !shown("AB11") }
        assertTrue(shown("CD22"))
    }

    @Test fun job13_checkoutChargesTakesUpiWithTheQrAndPrintsTheReceipt() {
        unlockedOwner()
        // The UPI QR text carries a percent-encoded payee name, which the checkout shows decoded.
        prefs.edit().putString("billing_model", "HOURLY").putString("upi_qr_text", "upi://pay?pa=lot@upi&pn=Lot%20One").commit()
        bluetoothPrinter()
        launch()
        checkIn("MH01")
        click("Active parking")
        click("MH01")
        // Under hourly billing the 4-Wheeler first hour is 30, and a stay of seconds falls within
        // it.
        waitText("Amount due: ₹30.00")
        click("UPI")
        waitText("Pay to Lot One")
        click("Confirm checkout")
        waitToast("Checkout recorded for")
        // The printer text uses Rs. where the screen shows ₹.
        waitFor { "PARKING RECEIPT" in printed() && "Rs.30.00" in printed() }
        waitText("No vehicles parked")
    }

    @Test fun job14_dashboardShowsParkedCollectionCheckoutsLatestAndActionsByRole() {
        unlockedOwner()
        prefs.edit().putString("billing_model", "HOURLY").commit()
        launch()
        checkIn("AA01")
        checkIn("BB02")
        // Clicking the parked row on the dashboard opens its checkout directly.
        click("AA01")
        click("Confirm checkout")
        waitText("Checkouts today")
        waitFor { !shown("AA01") }
        waitText("BB02")
        waitText("₹30.00")
        listOf("Parked now", "Reports", "Staff", "Settings", "Printer", "History").forEach(::waitText)
        // This owner is not in the PLATFORM_ADMIN group, so Admin is hidden.
        assertFalse(shown("Admin"))
    }

    @Test fun job15_historyListsCompletedRecordsAndReprintsAReceipt() {
        unlockedOwner()
        bluetoothPrinter()
        launch()
        // Without an hourly model the check-in completes at once, so the record is already in
        // history.
        checkIn("HS01")
        click("History")
        waitText("HS01")
        clickIcon("Reprint receipt")
        waitToast("Receipt sent to printer")
        // The printed text is the failure message, to show what did arrive.
        assertTrue(printed(), "Rs.30.00" in printed())
    }

    @Test fun job16_reportsTotalPeriodTypeShareAndPrint() {
        unlockedOwner()
        bluetoothPrinter()
        launch()
        checkIn("RP01")
        checkIn("RP02", "2-Wheeler")
        click("Reports")
        waitText("Vehicles In")
        // Two fixed check-ins: 30 for the 4-Wheeler plus 20 for the 2-Wheeler.
        waitText("₹50")
        click("This month")
        click("Report Type")
        click("Payment mode")
        waitText("Match Cash with the cash drawer")
        clickIcon("Print")
        waitToast("Report sent to printer")
        assertTrue("PARKING REPORT" in printed())
        click("CSV")
        // The app shares the CSV through a chooser; the share intent itself is its EXTRA_INTENT,
        // and the file text is in that intent's EXTRA_TEXT.
        val chooser = shadowOf(app as android.app.Application).nextStartedActivity
        val csv = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(csv, csv.startsWith("id,vehicleNumber,vehicleType,entry,exit,amount,paymentMode\n"))
        // The RP01 row carries the type code, the amount as a double and the payment mode.
        assertTrue(csv, csv.lines().any { ",RP01,4-WHEELER," in it && it.endsWith(",30.0,CASH") })
    }

    @Test fun job19_recordsSyncBothWaysWithAnotherPhoneAndConflictsAreFlagged() {
        unlockedOwner()
        prefs.edit().putString("billing_model", "HOURLY").commit()
        launch()
        // The app drops a sync request while one runs, so the check-in waits until the startup
        // sync has finished.
        waitForSyncIdle()
        checkIn("SY01")
        // Another phone of the tenant: its own database, the same account.
        val db = Room.inMemoryDatabaseBuilder(app, ParkingDatabase::class.java).build()
        // The second adapter uses the same signed-in session through AuthRepositoryImpl, so it
        // reaches the same tenant's records; its scheduler does nothing.
        val otherPhone = ParkingRecordSyncAdapter(db.parkingDao(), AuthRepositoryImpl(app, object : SyncScheduler {
            override fun schedulePeriodic() = Unit
            override fun requestImmediateSync() = Unit
        }))
        fun pulled() = runBlocking { otherPhone.pull(0).items }
        waitFor { pulled().any { it.vehicleNumber == "SY01" } }
        // Only SY01 exists remotely at this point, so single() holds.
        val first = pulled().single()
        runBlocking {
            // A new id with lastSyncedVersion null is pushed as a record the server has not seen.
            otherPhone.push(first.copy(id = "other-1", vehicleNumber = "OT02", lastSyncedVersion = null))
            // The other phone reprints SY01 first, so this phone's checkout of it conflicts.
            otherPhone.push(first.copy(version = 2, reprintCount = 1))
        }
        // This phone's checkout syncs at once: the push conflicts, the pull brings the other's car.
        waitForSyncIdle()
        click("SY01")
        click("Confirm checkout")
        // The conflicting record is not counted as waiting; it is held as one conflict.
        waitText("0 waiting to sync / 1 conflicts")
        // The other phone's car arrives with a later pull, which can take longer than the default
        // wait.
        waitFor(30_000) { shown("OT02") }
        click("Sync now")
        // Syncing again leaves the conflict in place.
        waitText("0 waiting to sync / 1 conflicts")
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("parking_sync_periodic").get()
        // The periodic work is still scheduled after all the immediate syncs.
        assertEquals(WorkInfo.State.ENQUEUED, periodic.single().state)
    }
}
