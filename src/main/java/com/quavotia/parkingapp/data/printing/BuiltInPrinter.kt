package com.quavotia.parkingapp.data.printing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.IBinder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.nyx.printerservice.print.IPrinterService

/**
 * The device's built-in thermal printer, driven through the "IPrinterService" Binder service.
 * Tickets are rendered as bitmaps 384 dots wide with 32 monospace columns, and paper is fed out
 * with paperOut() after each ticket so it can be torn off.
 *
 * Two service packages are known, so we bind to the first candidate that resolves.
 */
object BuiltInPrinter {

    /** Pseudo MAC address that marks this printer as the selected device. */
    const val ID = "BUILTIN"
    const val NAME = "Built-in printer"

    val device = BtPrinterDevice(name = NAME, mac = ID)

    fun isSelected(device: BtPrinterDevice?): Boolean = device?.mac == ID

    /** Candidate service packages and actions, tried in order. */
    private val SERVICES = listOf(
        "com.incar.printerservice" to "com.incar.printerservice.IPrinterService",
        "net.nyx.printerservice" to "net.nyx.printerservice.IPrinterService",
    )

    /** Printable width in dots. */
    private const val DOTS = 384
    private const val CHARS = 32

    /** Status the service returns while the printer is busy. */
    private const val BUSY = -1206
    private const val POLL_MS = 300L
    private const val BUSY_RETRIES = 10 // ~3 s

    /** Paper fed out after each ticket so it can be torn off. */
    private const val TEAR_OFF_PX = 96

    // --- binding ------------------------------------------------------------

    @Volatile
    private var service: IPrinterService? = null

    @Volatile
    private var connected: CompletableDeferred<IPrinterService>? = null

    /**
     * print and probe share this lock, so they never overlap on the service.
     */
    private val lock = Mutex() // one job at a time

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            val svc = IPrinterService.Stub.asInterface(binder)
            service = svc
            connected?.complete(svc)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }

        override fun onBindingDied(name: ComponentName) {
            service = null
            // After binding dies, the completed deferred must not be reused, so the next connect
            // binds again.
            connected = null
        }
    }

    private fun serviceIntent(context: Context): Intent? = SERVICES
        .map { (pkg, cls) -> Intent(cls).setPackage(pkg) }
        .firstOrNull { context.packageManager.resolveService(it, 0) != null }

    /** True when a known print service is installed. */
    fun isAvailable(context: Context): Boolean = serviceIntent(context) != null

    /** Package of the print service that would be bound, or null. */
    fun servicePackage(context: Context): String? = serviceIntent(context)?.`package`

    private suspend fun connect(context: Context): IPrinterService {
        // A live binder from an earlier job is reused without rebinding.
        service?.takeIf { it.asBinder().isBinderAlive }?.let { return it }

        // A bind already in progress is awaited rather than started again; connected is cleared on
        // every failure path so the next job binds afresh.
        val pending = connected ?: CompletableDeferred<IPrinterService>().also { fresh ->
            connected = fresh
            val intent = serviceIntent(context)
            // bindService can throw as well as return false; both count as not bound.
            val bound = intent != null && runCatching {
                // The application context keeps the binding from being tied to a caller's
                // lifecycle.
                context.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            }.getOrDefault(false)
            if (!bound) {
                connected = null
                throw PrintException("Built-in printer not found on this device")
            }
        }

        val svc = withTimeoutOrNull(5_000) { pending.await() }
        if (svc == null || !svc.asBinder().isBinderAlive) {
            // Drop the unresponsive binding so the next job binds afresh.
            runCatching { context.applicationContext.unbindService(connection) }
            connected = null
            throw PrintException("Built-in printer is not responding - restart the device and try again")
        }
        return svc
    }

    /** Renders the ticket and prints it, feeding paper out at the end for tearing off. */
    suspend fun print(context: Context, ticket: PrintedTicket) = lock.withLock {
        val svc = connect(context)
        val bitmap = render(ticket.lines)
        try {
            // check throws on any nonzero status, so paper is not fed after a failed print.
            check(whenFree { svc.printBitmap(bitmap, 0, 1) })
            check(whenFree { svc.paperOut(TEAR_OFF_PX) })
        } finally {
            // Runs even when check throws, so the bitmap is always released.
            bitmap.recycle()
        }
    }

    /** Retries [call] while it reports [BUSY], up to [BUSY_RETRIES] times. */
    private suspend fun whenFree(call: () -> Int): Int {
        var result = call()
        var polls = 0
        // At most 10 retries 300 ms apart, about 3 s; if still busy, BUSY is returned and check
        // reports it.
        while (result == BUSY && polls < BUSY_RETRIES) {
            delay(POLL_MS)
            polls++
            result = call()
        }
        return result
    }

    /** Read-only identification of the bound service and printer. */
    suspend fun probe(context: Context): String = lock.withLock {
        val svc = connect(context)
        // A one-element array serves as the out parameter the service fills.
        val model = arrayOf("")
        val modelStatus = svc.getPrinterModel(model)
        val version = arrayOf("")
        val verStatus = svc.getPrinterVersion(version)
        "connected; service ${svc.getServiceVersion()}; model ${model[0]} ($modelStatus); " +
            "firmware ${version[0]} ($verStatus); status ${svc.getPrinterStatus()}"
    }

    private fun check(result: Int) {
        if (result == 0) return
        val reason = when (result) {
            -1201 -> "Printer cover is open - close it and try again"
            BUSY -> "Printer is busy - try again"
            -1203 -> "Printer is out of paper - load a new roll"
            -1204 -> "Printer is too hot - wait a minute and try again"
            -1209 -> "Battery too low to print - charge the device"
            else -> "Built-in printer error ($result)"
        }
        throw PrintException(reason)
    }

    // --- rendering ----------------------------------------------------------

    /**
     * Rasterises the ticket at 384 dots wide. The monospace size is solved from the measured
     * advance of "M" so that 32 characters span the full width.
     */
    private fun render(lines: List<PreviewLine>): Bitmap {
        val painter = Painter()
        val heights = lines.map { painter.lineHeight(it) }
        // An empty ticket sums to zero height, which createBitmap rejects.
        val bitmap = Bitmap.createBitmap(DOTS, heights.sum().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        var top = 0
        lines.forEachIndexed { index, line ->
            painter.draw(canvas, line, top)
            top += heights[index]
        }
        return bitmap
    }

    private class Painter {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

        // Width of one column, so CHARS columns fill DOTS dots.
        val charPx = DOTS.toFloat() / CHARS
        val baseSize: Float

        init {
            paint.typeface = Typeface.MONOSPACE
            paint.textSize = 20f
            // Monospace advance grows linearly with text size, so this is the size at which "M"
            // spans charPx (384 / 32 = 12 dots). If "M" measures 12 at size 20, baseSize is 20.
            baseSize = charPx * 20f / paint.measureText("M")
        }

        // Rows are 1.25 times the text size apart.
        fun lineHeight(line: PreviewLine) =
            (baseSize * 1.25f * (if (line.tall) 2 else 1)).toInt()

        fun draw(canvas: Canvas, line: PreviewLine, top: Int) {
            paint.typeface = Typeface.create(
                Typeface.MONOSPACE,
                if (line.bold) Typeface.BOLD else Typeface.NORMAL,
            )
            paint.textSize = baseSize * (if (line.tall) 2 else 1)
            // Tall text doubles textSize, which also doubles glyph width, so the scale is halved
            // to keep one column per character; wide doubles it. Tall only gives 0.5, wide only 2,
            // both 1.
            paint.textScaleX = (if (line.wide) 2f else 1f) / (if (line.tall) 2f else 1f)

            val textWidth = paint.measureText(line.text)
            // Text wider than the paper is clamped to the left edge and clipped on the right.
            val x = if (line.center) ((DOTS - textWidth) / 2f).coerceAtLeast(0f) else 0f
            // The baseline sits above the row's bottom by the descent plus 2 dots, so descenders
            // stay inside the row.
            canvas.drawText(line.text, x, top + lineHeight(line) - paint.descent() - 2, paint)
        }
    }

}
