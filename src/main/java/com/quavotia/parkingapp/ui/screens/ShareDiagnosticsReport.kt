/*
 * Receives a diagnostics report string and offers it as plain text to any app that accepts a send
 * intent.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.content.Intent

internal class ShareDiagnosticsReport(private val context: Context) : Function1<String, Unit> {
    override fun invoke(report: String) {
        val send =
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "KT Parking printer diagnostics")
                putExtra(Intent.EXTRA_TEXT, report)
            }
        // Wrapping in a chooser asks the user to pick a target each time.
        context.startActivity(Intent.createChooser(send, "Share printer diagnostics"))
    }
}
