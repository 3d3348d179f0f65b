/*
 * Result callback for granting or extending a subscription that shows the returned message as a
 * short Toast.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast

internal class GrantResultToast(private val context: Context) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
