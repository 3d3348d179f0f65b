/*
 * Result callback that shows the message from a subscription cancel as a short Toast on the given
 * context.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast

internal class CancelResultToast(
    private val context: Context,
) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
