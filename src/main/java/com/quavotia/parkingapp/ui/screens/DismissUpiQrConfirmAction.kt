package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Clears the flag only; unlike RemoveUpiQrAction, the QR is left untouched.
 */
internal class DismissUpiQrConfirmAction(
    private val confirmRemoveDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmRemoveDelegate.value = false
    }
}
