/*
 * Confirm handler for the cancel dialog that hides the dialog by clearing showConfirm before it
 * runs the supplied cancel callback.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelSubscriptionConfirmAction(
    private val onConfirmCancel: () -> Unit,
    private val showConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowConfirm(showConfirm, false)
        onConfirmCancel()
    }
}
