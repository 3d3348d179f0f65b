/*
 * Drives the printer screen and the Settings sub-screens end to end through the UI helpers
 * inherited from JobTest, checking toasts, on-screen text, stored preferences and what reaches a
 * printer. Each test sets up with unlockedOwner before launch. The settings test keeps the
 * controller that launch returns so upload can deliver results to its activity. upload turns a
 * string into a real PNG of its QR code and hands that file back through the picker the app opens.
 */
package com.quavotia.parkingapp.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import net.nyx.printerservice.PrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 17 and 18: the printer and settings screens. */
class PrintingJobsTest : JobTest() {

    @Test fun job17_pickAPairedPrinterSetItUpAndTestPrint() {
        unlockedOwner()
        bluetoothPrinter(select = false)
        launch()
        click("Printer")
        click("Select Printer")
        click("RPP02N")
        waitToast("Printer set: RPP02N")
        click("80 mm")
        click("Auto print")
        click("Print preview")
        type("Business name", "Lot One")
        click("Save ticket details")
        waitToast("Ticket details saved")
        click("Test print")
        waitToast("Test page sent to printer")
        // 80 mm paper prints 48 columns: the rule under the header is that wide.
        waitFor { "PRINTER TEST" in printed() && "Lot One" in printed() && "-".repeat(48) in printed() }
        // Each key is read with the opposite default, so a toggle that was never stored fails too.
        // After the two clicks above, auto_print must be off and print_preview on.
        assertEquals(false, prefs.getBoolean("auto_print", true))
        assertEquals(true, prefs.getBoolean("print_preview", false))
        click("Run diagnostics")
        // Robolectric's nextStartedActivity removes the activity it returns, so each poll looks at
        // the next started intent until a chooser turns up.
        waitFor { shadowOf(app as android.app.Application).nextStartedActivity?.action == Intent.ACTION_CHOOSER }
        click("Clear printer")
        waitText("No printer selected")
    }

    @Test fun job17_theBuiltInPrinterGetsABitmap() {
        unlockedOwner()
        val service = PrinterService.register(app as android.app.Application)
        launch()
        click("Printer")
        click("Use built-in printer")
        waitToast("Printer set: Built-in printer")
        click("Test print")
        waitToast("Test page sent to printer")
        assertEquals(384, service.printed.single().width)
    }

    /**
     * Native graphics keeps real pixels in bitmaps decoded from files, which the uploaded QR
     * images need.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun job18_billingRatesTypesSeriesUpiQrAndAccount() {
        val email = unlockedOwner()
        val controller = launch()
        click("Settings")
        click("Billing & Rates")
        click("Hourly")
        // hasText also matches a field by its label, and hasSetTextAction keeps only editable
        // nodes. [0] takes the first field labelled 1st hour ₹, and "x" is not a number, so saving
        // is refused.
        compose.onAllNodes(hasText("1st hour ₹") and hasSetTextAction())[0].performTextReplacement("x")
        click("Save Hourly Rates")
        waitToast("Invalid number inputs.")
        compose.onAllNodes(hasText("1st hour ₹") and hasSetTextAction())[0].performTextReplacement("25")
        click("Save Hourly Rates")
        waitToast("Hourly rates saved successfully!")
        click("Add vehicle type")
        type("Name", "Bus")
        // "4O" ends in a letter O, so the input is refused and the dialog stays open, as checked
        // below.
        type("First hour (₹)", "4O")
        click("Add")
        waitToast("Invalid number inputs.")
        assertTrue(shown("New vehicle type"))
        // Clearing the field gets past the check that "4O" failed, and the type is added.
        type("First hour (₹)", "")
        click("Add")
        waitText("Bus")
        clickIcon("Remove Bus")
        click("Remove")
        waitFor { !shown("Bus") }
        back()
        click("Ticket Series")
        // The prefix is typed in lower case and is found stored as BC.
        type("Ticket prefix", "bc")
        type("Next ticket number", "7")
        click("Daily")
        click("Save ticket series")
        waitToast("Ticket series saved")
        assertEquals("BC" to 7, prefs.getString("ticket_prefix", null) to prefs.getInt("ticket_next_number", 0))
        back()
        click("UPI Payment QR")
        upload(controller.get(), "https://example.com/not-upi")
        waitToast("That QR is not a UPI payment QR")
        upload(controller.get(), "upi://pay?pa=lot@upi&pn=Lot%20One")
        waitToast("UPI QR saved")
        waitText("Lot One · lot@upi")
        click("Remove UPI QR")
        click("Remove")
        waitText("No UPI QR set.")
        back()
        click("Account")
        waitText(email)
        waitText("Plan: BASIC")
        clickIcon("Copy Email")
        waitToast("Email copied")
    }

    /** Picks an image showing a QR code of [text] in the system picker the app opens. */
    private fun upload(activity: Activity, text: String) {
        // bits[x, y] is true for a dark module, which is drawn black (0); every other pixel is
        // white, and the 300-by-300 matrix fills the whole image.
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (bits[x, y]) 0 else 0xFFFFFF)
        val file = File(app.cacheDir, "qr-${text.hashCode()}.png").also { ImageIO.write(image, "png", it) }
        // Once a QR has been saved the button reads Replace UPI QR, so either label is accepted.
        click(if (shown("Replace UPI QR")) "Replace UPI QR" else "Upload UPI QR")
        val picked = shadowOf(activity).nextStartedActivityForResult
        // Answers the picker intent the click started with the file's URI as result data, as if
        // the user had chosen that image.
        shadowOf(activity).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
