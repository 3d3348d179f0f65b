package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast

/**
 * Result callback for license key generation: shows a Toast on failure, or
 * opens the Android share sheet with the generated key.
 */
internal class LicenseKeyResultHandler(
    private val context: Context,
    private val days: Int,
) : (String?, String) -> Unit {
    /**
     * A null key means generation failed, and the message is shown as a long Toast. On success the
     * message is ignored and the key is shared.
     */
    override fun invoke(licenseKey: String?, message: String) {
        if (licenseKey == null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        } else {
            shareLicenseKey(context, licenseKey, days)
        }
    }
}
