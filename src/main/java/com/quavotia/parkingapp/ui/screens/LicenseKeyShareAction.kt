/*
 * Shares an existing key from a LicenseKeySummary through shareLicenseKey. It passes the duration
 * in days stored in the summary itself.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import com.quavotia.parkingapp.data.repository.LicenseKeySummary

internal class LicenseKeyShareAction(private val context: Context) : (LicenseKeySummary) -> Unit {
    override fun invoke(summary: LicenseKeySummary) {
        shareLicenseKey(context, summary.licenseKey, summary.durationDays)
    }
}
