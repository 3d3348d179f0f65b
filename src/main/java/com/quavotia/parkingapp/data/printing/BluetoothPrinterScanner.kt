package com.quavotia.parkingapp.data.printing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Lists *bonded* (paired) Bluetooth devices so the operator can pick the
 * thermal printer, discovers not-yet-paired devices, and pairs with them.
 *
 * Permissions:
 *   API < 31  No connect permission is checked; discovery needs `ACCESS_FINE_LOCATION`.
 *   API 31+   Needs `BLUETOOTH_CONNECT`, plus `BLUETOOTH_SCAN` for discovery.
 *
 * Runtime grant is the caller's responsibility.
 */
object BluetoothPrinterScanner {

    private fun adapter(context: Context): BluetoothAdapter? {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return manager?.adapter
    }

    val connectPermission: String?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT else null

    val scanPermission: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            Manifest.permission.BLUETOOTH_SCAN
        else
            Manifest.permission.ACCESS_FINE_LOCATION  // API ≤ 30 gates discovery on location.

    private fun hasConnectPermission(context: Context): Boolean {
        // Below API 31 there is no runtime connect permission, so the check passes.
        val perm = connectPermission ?: return true
        return ContextCompat.checkSelfPermission(context, perm) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun hasScanPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, scanPermission) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * `BluetoothDevice.getName()` is annotated `@RequiresPermission(BLUETOOTH_CONNECT)`
     * on API ≥ 31 and throws SecurityException when the grant is missing.
     * We pre-check via [hasConnectPermission] in the public API but we still
     * wrap each call defensively so a runtime revocation can't crash the
     * scan loop.
     */
    private fun safeName(device: BluetoothDevice): String? =
        try { device.name } catch (_: SecurityException) { null }

    /** Returns the list of paired devices, sorted by friendly name.
     *  Empty when (a) no adapter, (b) BT disabled, (c) permission denied (post-API-31). */
    fun bondedDevices(context: Context): List<BtPrinterDevice> {
        val adapter = adapter(context) ?: return emptyList()
        if (!adapter.isEnabled) return emptyList()
        if (!hasConnectPermission(context)) return emptyList()
        return try {
            val paired: Set<BluetoothDevice> = adapter.bondedDevices ?: emptySet()
            // Devices without an address are dropped. A name that is missing or blocked by a
            // SecurityException becomes "Unknown device".
            paired
                .mapNotNull { device ->
                    val mac = device.address ?: return@mapNotNull null
                    val name = safeName(device) ?: "Unknown device"
                    BtPrinterDevice(name = name, mac = mac)
                }
                .sortedBy { it.name.lowercase() }
        } catch (_: SecurityException) {
            // Defense-in-depth: should not happen because we gate on
            // hasConnectPermission() above, but the OS can revoke between
            // the check and the call.
            emptyList()
        }
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    fun isBluetoothOn(context: Context): Boolean = adapter(context)?.isEnabled == true

    /**
     * One-shot Bluetooth device discovery. Coroutine-friendly: runs a real
     * `BluetoothAdapter.startDiscovery()` and listens for
     * `ACTION_FOUND` / `ACTION_DISCOVERY_FINISHED` until either the OS-side
     * scan completes or [timeoutMs] fires — whichever comes first.
     *
     * Returns the *new* devices (== not yet paired). Devices already in the
     * bonded list are still returned by the discovery, so we filter them
     * out at this layer to avoid duplication in the UI.
     *
     * **Safety guarantees:**
     *   - Filters out any device whose [BluetoothDevice.getBondState] is
     *     `BOND_BONDED`. We never trigger an outbound RFCOMM connection
     *     from this function — only consultative discovery packets.
     *   - Stops discovery via `cancelDiscovery()` in a `finally` block, so
     *     we never leave the radio scanning regardless of cancellation.
     *
     * Returns an empty list when there is no adapter, Bluetooth is off,
     * or a runtime permission is missing. Caller is responsible for
     * requesting [scanPermission] BEFORE invoking this.
     */
    suspend fun discoverNewDevices(
        context: Context,
        timeoutMs: Long = 12_000,
    ): List<BtPrinterDevice> {
        val adapter = adapter(context) ?: return emptyList()
        if (!adapter.isEnabled) return emptyList()
        // Discovery needs the scan permission and, on API 31+, the connect permission.
        if (!hasScanPermission(context) || !hasConnectPermission(context)) return emptyList()

        return withContext(Dispatchers.IO) {
            // Written by the receiver on the main thread, read below on this IO thread.
            val found = ConcurrentHashMap<String, BtPrinterDevice>()
            val finished = CompletableDeferred<Unit>()

            val receiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context, intent: Intent) {
                    when (intent.action) {
                        BluetoothDevice.ACTION_FOUND -> {
                            val device = intent.getParcelableExtra<BluetoothDevice>(
                                BluetoothDevice.EXTRA_DEVICE,
                            ) ?: return
                            val mac = device.address ?: return
                            // Only collect "new" devices; bonded ones are
                            // skipped here.
                            if (device.bondState != BluetoothDevice.BOND_BONDED) {
                                // Keyed by MAC, so repeated ACTION_FOUND broadcasts for one device
                                // collapse into one entry and the last reported name wins.
                                found[mac] = BtPrinterDevice(
                                    name = safeName(device) ?: "Unknown device",
                                    mac = mac,
                                )
                            }
                        }
                        BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                            // complete() is idempotent, so a repeated finish broadcast is
                            // harmless.
                            finished.complete(Unit)
                        }
                    }
                }
            }
            val filter = IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            // Register for the lifetime of this scan only.
            context.registerReceiver(receiver, filter)
            // The receiver is registered before startDiscovery(), so no ACTION_FOUND broadcast is
            // missed. If startDiscovery() returns false there is no wait and whatever was
            // collected, usually nothing, is returned.
            try {
                // Any scan already running is stopped first so this call gets a fresh discovery
                // whose ACTION_DISCOVERY_FINISHED ends the wait below.
                if (adapter.isDiscovering) adapter.cancelDiscovery()
                val started = adapter.startDiscovery()
                // Wait for ACTION_DISCOVERY_FINISHED, but bail at timeoutMs in
                // case the stack never broadcasts it.
                if (started) withTimeoutOrNull(timeoutMs) { finished.await() }
            } finally {
                // ALWAYS cancel discovery — never leave the radio scanning.
                try { adapter.cancelDiscovery() } catch (_: Exception) {}
                // Unregistering twice or after a failed register throws; that is swallowed so
                // cleanup never masks the result.
                try { context.unregisterReceiver(receiver) } catch (_: Exception) {}
            }

            // Read after the receiver is unregistered; a broadcast still being handled may add one
            // more entry, which the concurrent map allows. Sorted case-insensitively, like
            // bondedDevices().
            found.values.sortedBy { it.name.lowercase() }
        }
    }

    /**
     * Initiate pairing (bonding) with a previously-discovered device. Returns
     * `true` once the system reports the device has transitioned to
     * `BOND_BONDED`, `false` on rejection, timeout, or permission failure.
     *
     * Note that some Bluetooth stacks require user interaction (typing a PIN
     * displayed on the printer). When that PIN dialog appears the system
     * shows its own modal — we just sit and wait, up to [timeoutMs].
     *
     * IMPORTANT: this is a *bond*, not a connect. No SPP / RFCOMM socket is
     * opened.
     */
    suspend fun bondDevice(
        context: Context,
        mac: String,
        timeoutMs: Long = 30_000,
    ): Boolean {
        val adapter = adapter(context) ?: return false
        if (!adapter.isEnabled) return false
        if (!hasConnectPermission(context)) return false
        // getRemoteDevice() throws IllegalArgumentException for a malformed address, which is
        // reported as false.
        val device = try { adapter.getRemoteDevice(mac) } catch (_: IllegalArgumentException) {
            return false
        }
        // Returns true without registering a receiver or starting a bond.
        if (device.bondState == BluetoothDevice.BOND_BONDED) return true  // Already paired.

        return withContext(Dispatchers.IO) {
            val result = CompletableDeferred<Boolean>()
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context, intent: Intent) {
                    if (intent.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED) return
                    val changed = intent.getParcelableExtra<BluetoothDevice>(
                        BluetoothDevice.EXTRA_DEVICE,
                    )
                    // A null device has a null address and is ignored. Broadcasts for other
                    // devices are skipped as well.
                    if (changed?.address != mac) return
                    // A missing bond-state extra reads as BOND_NONE and ends the wait with false.
                    val state = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.BOND_NONE,
                    )
                    when (state) {
                        BluetoothDevice.BOND_BONDED -> result.complete(true)
                        // BOND_NONE covers rejection or cancellation. complete() ignores later
                        // calls, so the first terminal state wins.
                        BluetoothDevice.BOND_NONE -> result.complete(false)
                        else -> { /* BOND_BONDING — wait. */ }
                    }
                }
            }
            context.registerReceiver(
                receiver,
                IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
            )
            try {
                // Discovery is stopped before bonding so an active scan is not left running
                // alongside it.
                if (adapter.isDiscovering) adapter.cancelDiscovery()
                // If createBond() refuses to start, the result is false and the finally block
                // still unregisters the receiver.
                if (!device.createBond()) return@withContext false
                // On timeout the current bond state decides, so a bond that finished without its
                // broadcast still counts as true. A device still bonding at the deadline gives
                // false.
                withTimeoutOrNull(timeoutMs) { result.await() } ?: (device.bondState == BluetoothDevice.BOND_BONDED)
            } finally {
                try { context.unregisterReceiver(receiver) } catch (_: Exception) {}
            }
        }
    }
}
