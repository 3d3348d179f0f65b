/*
 * Builds the diagnostics report by appending sections to one StringBuilder in a fixed order: app
 * package, device, built-in printer, known services, a scan of all packages, then paired Bluetooth
 * devices. Each lookup that may throw is wrapped in runCatching, so a failure becomes a skipped
 * line or fallback text and never stops the report. The only shared state is the constant service
 * list and regex.
 */
package com.quavotia.parkingapp.data.printing

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds a plain-text printer-diagnostics report: what's installed, which printer
 * services exist and resolve, the device, and the selected printer.
 */
object PrinterDiagnostics {

	// Known POS printer service package/action pairs.
	private val knownServices = listOf(
		"com.incar.printerservice" to "com.incar.printerservice.IPrinterService",
		"net.nyx.printerservice" to "net.nyx.printerservice.IPrinterService",
		"woyou.aidlservice.jiuiv5" to "woyou.aidlservice.jiuiv5.IWoyouService",
		"recieptservice.com.recieptservice" to
			"recieptservice.com.recieptservice.service.PrinterService",
	)

	/**
	 * Matched against both service class names and package names, so a package whose own name
	 * matches has every one of its services listed.
	 */
	private val printerHint =
		Regex("print|nyx|incar|woyou|sunmi|receipt|reciept|thermal", RegexOption.IGNORE_CASE)

	/**
	 * A getter, so each use creates a new SimpleDateFormat and no instance, which is not
	 * thread-safe, is shared between calls.
	 */
	private val time get() = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US)

	suspend fun build(context: Context, selected: BtPrinterDevice?): String {
		val sb = StringBuilder()
		sb.appendLine("KT Parking - Printer diagnostics")
		sb.appendLine("Time: ${time.format(Date())}")
		sb.appendLine()

		// --- App build (version + install time) ---
		sb.appendLine("[App]")
		val pm = context.packageManager
		// getPackageInfo throws when the package is unknown; runCatching turns that into null, and
		// the App version line is then left out.
		runCatching { pm.getPackageInfo(context.packageName, 0) }.getOrNull()?.let {
			sb.appendLine("${context.packageName} ${it.versionName}, " +
				"installed ${time.format(Date(it.lastUpdateTime))}")
		}
		sb.appendLine("Selected printer: ${selected?.let { "${it.name} (${it.mac})" } ?: "none"}")
		sb.appendLine()

		// --- Device ---
		sb.appendLine("[Device]")
		sb.appendLine("${Build.MANUFACTURER} / ${Build.BRAND} / ${Build.MODEL} " +
			"(${Build.DEVICE}, ${Build.PRODUCT})")
		sb.appendLine("Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), " +
			"build ${Build.DISPLAY}")
		sb.appendLine()

		// --- Built-in printer (service lookup, then a live probe) ---
		sb.appendLine("[Built-in printer (ATPOS SDK)]")
		if (!BuiltInPrinter.isAvailable(context)) {
			sb.appendLine("Service NOT found (com.incar.printerservice / net.nyx.printerservice)")
		} else {
			sb.appendLine("Service found (${BuiltInPrinter.servicePackage(context)})")
			// A thrown probe error is written as a line with its message instead of ending the
			// report.
			runCatching { BuiltInPrinter.probe(context) }
				.onSuccess { sb.appendLine(it) }
				.onFailure { sb.appendLine("Probe failed: ${it.message}") }
		}
		sb.appendLine()

		// --- Known services: installed? + action resolves? ---
		sb.appendLine("[Known POS printer services]")
		knownServices.forEach { (pkg, action) ->
			val installed = runCatching { pm.getPackageInfo(pkg, 0) }.getOrNull()
			// A non-null result means a service in that package declares this action; an installed
			// package with no such service prints "not matched".
			val resolves = pm.resolveService(Intent(action).setPackage(pkg), 0) != null
			sb.appendLine("$pkg: " + when {
				installed == null -> "not installed"
				else -> "installed ${installed.versionName}, action " +
					if (resolves) "OK" else "not matched"
			})
		}
		sb.appendLine()

		// --- Heuristic scan of all packages (needs QUERY_ALL_PACKAGES) ---
		sb.appendLine("[All printer-like services]")
		val canScan = context.checkSelfPermission(
			Manifest.permission.QUERY_ALL_PACKAGES
		) == PackageManager.PERMISSION_GRANTED
		// If listing packages throws, the list is empty and the scan prints "None found among 0
		// apps".
		val packages = if (canScan) runCatching {
			pm.getInstalledPackages(0)
		}.getOrDefault(emptyList()) else emptyList()
		if (!canScan) {
			sb.appendLine("Not available in this build - run diagnostics from the sandbox app")
		} else {
			var any = false
			for (pi in packages) {
				// A second query with GET_SERVICES is needed because the list above was fetched
				// with flags 0, which leaves services empty; null is read as no services.
				val services = runCatching {
					pm.getPackageInfo(pi.packageName, PackageManager.GET_SERVICES)
				}.getOrNull()?.services.orEmpty()
				val matches = services.filter {
					printerHint.containsMatchIn(it.name) || printerHint.containsMatchIn(pi.packageName)
				}
				if (matches.isNotEmpty()) {
					any = true
					sb.appendLine("${pi.packageName} ${pi.versionName.orEmpty()}")
					matches.forEach { s ->
						sb.appendLine("  - ${s.name}" +
							(if (s.exported) " (exported)" else "") +
							(s.permission?.let { " perm=$it" } ?: ""))
					}
				}
			}
			if (!any) sb.appendLine("None found among ${packages.size} apps")
		}
		sb.appendLine()

		// --- Paired Bluetooth devices ---
		sb.appendLine("[Paired Bluetooth devices]")
		// An error is treated the same as having no bonded devices, so one fallback line covers
		// both cases.
		val bonded = runCatching { BluetoothPrinterScanner.bondedDevices(context) }.getOrDefault(emptyList())
		if (bonded.isEmpty()) sb.appendLine("None (or Bluetooth off / no permission)")
		bonded.forEach { sb.appendLine("${it.name} (${it.mac})") }

		return sb.toString()
	}
}
