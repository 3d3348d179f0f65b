/*
 * Takes a duration in days and an optional note and asks the AdminViewModel for a license key. The
 * result goes to a LicenseKeyResultHandler, which is also given the same days.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import com.quavotia.parkingapp.ui.viewmodel.AdminViewModel

internal class GenerateLicenseKeyAction(
    private val viewModel: AdminViewModel,
    private val context: Context,
) : (Int, String?) -> Unit {
    override fun invoke(days: Int, note: String?) {
        viewModel.generateLicenseKey(
            durationDays = days,
            note = note,
            onResult = LicenseKeyResultHandler(context, days),
        )
    }
}
