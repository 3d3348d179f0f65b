package com.quavotia.parkingapp.data.printing

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.UUID

// Raw ESC/POS bytes straight to a Bluetooth Classic SPP socket (RFCOMM channel 1).
object BluetoothPrinter {

    // Standard Serial Port Profile UUID, used as the fallback when RFCOMM channel 1 can't be
    // opened via reflection.
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    // Connect attempts per print, backoff between attempts (multiplied by the attempt number),
    // and a global cooldown between the end of one print and the start of the next.
    private const val CONNECT_ATTEMPTS = 3
    private const val RETRY_BACKOFF_MS = 800L
    private const val INTER_PRINT_COOLDOWN_MS = 1500L

    /**
     * Serializes whole prints across threads so the cooldown check and the socket use of two
     * prints never interleave.
     */
    private val printLock = Object()

    /**
     * Stamped in a finally block, so a failed print also starts the cooldown.
     */
    @Volatile
    private var lastPrintEndedAt = 0L

    @SuppressLint("MissingPermission")
    @Throws(PrintException::class, InterruptedException::class)
    fun printRaw(context: Context, mac: String, bytes: ByteArray) {
        // Null when there is no BluetoothManager or it has no adapter.
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
            ?: throw PrintException("This device has no Bluetooth")
        if (!adapter.isEnabled) {
            throw PrintException("Bluetooth is turned off - turn it on and try again")
        }

        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older versions
        // skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            != PackageManager.PERMISSION_GRANTED
        ) {
            throw PrintException("Bluetooth permission not granted - open Settings and allow it")
        }

        val device = try {
            // Checked before taking the lock, so a malformed address fails at once instead of
            // waiting out the cooldown.
            adapter.getRemoteDevice(mac)
        } catch (e: IllegalArgumentException) {
            throw PrintException("Saved Bluetooth printer address is invalid ($mac)", e)
        }

        synchronized(printLock) {
            // Pause before opening a fresh connection right after the previous print finished.
            val sinceLast = System.currentTimeMillis() - lastPrintEndedAt
            // Example: 400 ms since the last print means a 1100 ms sleep. A negative gap, from the
            // clock moving back, skips the wait.
            if (sinceLast in 0..<INTER_PRINT_COOLDOWN_MS) {
                Thread.sleep(INTER_PRINT_COOLDOWN_MS - sinceLast)
            }

            try {
                if (adapter.isDiscovering) {
                    adapter.cancelDiscovery()
                }
                connectAndWrite(device, bytes)
            } catch (e: Exception) {
                throw PrintException("Couldn't print to Bluetooth printer ${deviceLabel(device, mac)}", e)
            } finally {
                lastPrintEndedAt = System.currentTimeMillis()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun connectAndWrite(device: BluetoothDevice, bytes: ByteArray) {
        var lastError: IOException? = null
        // The second attempt waits 800 ms and the third waits 1600 ms.
        repeat(CONNECT_ATTEMPTS) { attempt ->
            if (attempt > 0) {
                Thread.sleep(RETRY_BACKOFF_MS * attempt)
            }

            var socket: BluetoothSocket? = null
            try {
                socket = openReliableRfcommSocket(device)
                socket.connect()
                socket.outputStream.run {
                    write(bytes)
                    flush()
                }
                // Give the printer time to drain its buffer before we drop the link.
                Thread.sleep(300)
                // Leaves connectAndWrite from inside the inline repeat, and the finally block
                // still closes the socket.
                return
            } catch (e: IOException) {
                // Only IOException is retried. Any other exception ends the loop at once.
                lastError = e
            } finally {
                // Close errors are swallowed so they never replace the connect or write error.
                try {
                    socket?.close()
                } catch (_: Exception) {
                }
            }
        }
        throw lastError ?: IOException("Bluetooth print failed")
    }

    // Tries RFCOMM channel 1 via reflection before falling back to SDP-by-UUID.
    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    private fun openReliableRfcommSocket(device: BluetoothDevice): BluetoothSocket {
        try {
            // Any reflection failure, such as a missing method or a failed cast, falls through to
            // the UUID socket.
            val method = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
            return method.invoke(device, 1) as BluetoothSocket
        } catch (_: Exception) {
            // Fall through to the SDP-based socket if reflection fails on this device/OS.
        }
        return device.createRfcommSocketToServiceRecord(SPP_UUID)
    }

    @SuppressLint("MissingPermission")
    private fun deviceLabel(device: BluetoothDevice, mac: String): String = try {
        // Reading the name can throw SecurityException, and it can be null. Either way the MAC is
        // shown.
        device.name ?: mac
    } catch (_: SecurityException) {
        mac
    }
}
