/*
 * Copies the key string of a LicenseKeySummary to the clipboard through copyToClipboard, using the
 * given context.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import com.quavotia.parkingapp.data.repository.LicenseKeySummary

internal class LicenseKeyCopyAction(private val context: Context) : (LicenseKeySummary) -> Unit {
    override fun invoke(summary: LicenseKeySummary) {
        copyToClipboard(context, summary.licenseKey)
    }
}
