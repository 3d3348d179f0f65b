/*
 * Acts as a function taking a String that shows each message it receives as a long Toast in the
 * given context.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast

internal class UpiQrPickerMessageAction(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
