/*
 * Stand-in for the built-in printer's vendor service (a service of the device, which this machine
 * can't have). A plain Service whose binder answers IPrinterService with status 0 and keeps a copy
 * of every bitmap it is asked to print. [register] makes Robolectric resolve and bind it for the
 * action and package BuiltInPrinter looks for.
 */
package net.nyx.printerservice

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.IBinder
import net.nyx.printerservice.print.IPrinterService
import org.robolectric.Shadows.shadowOf

class PrinterService : Service() {

    /** Copies of the bitmaps printed, oldest first (the caller recycles its own after printing). */
    val printed = mutableListOf<Bitmap>()

    private val binder = object : IPrinterService.Stub() {
        override fun printBitmap(bitmap: Bitmap, alignment: Int, mode: Int): Int {
            printed += bitmap.copy(Bitmap.Config.ARGB_8888, false)
            return 0
        }

        override fun paperOut(pixels: Int): Int = 0

        override fun getPrinterModel(model: Array<String>): Int {
            model[0] = MODEL
            return 0
        }

        override fun getPrinterVersion(version: Array<String>): Int {
            version[0] = VERSION
            return 0
        }

        override fun getServiceVersion(): String = VERSION

        override fun getPrinterStatus(): Int = 0
    }

    override fun onBind(intent: Intent): IBinder = binder

    companion object {
        const val ACTION = "net.nyx.printerservice.IPrinterService"
        const val MODEL = "Stand-in 58mm"
        const val VERSION = "1.0"

        // One service per process, as on a device: the app keeps its binding from one test to the next.
        private val service by lazy { PrinterService() }

        /** Installs the stand-in, with nothing printed yet, as the package's service for [ACTION]. */
        fun register(app: Application): PrinterService {
            service.printed.clear()
            val intent = Intent(ACTION).setPackage(PrinterService::class.java.`package`!!.name)
            val component = ComponentName(intent.`package`!!, PrinterService::class.java.name)
            shadowOf(app.packageManager).apply {
                addServiceIfNotPresent(component)
                addIntentFilterForService(component, IntentFilter(ACTION))
            }
            shadowOf(app).apply {
                setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
                // Connected at once, so a print waiting on the binding doesn't need the main looper.
                setBindServiceCallsOnServiceConnectedDirectly(true)
            }
            return service
        }
    }
}
