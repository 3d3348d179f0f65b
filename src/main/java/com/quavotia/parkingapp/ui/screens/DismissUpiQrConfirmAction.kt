/*
 * Acts as a no-argument function that sets the shared confirmation flag to false, without removing
 * anything.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissUpiQrConfirmAction(
    private val confirmRemoveState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmRemoveState.value = false
    }
}
