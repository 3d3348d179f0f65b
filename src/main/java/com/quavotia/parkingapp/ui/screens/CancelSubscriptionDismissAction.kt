/*
 * Dismiss handler that only hides the cancel confirmation by setting showConfirm to false.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelSubscriptionDismissAction(
    private val showConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setShowConfirm(showConfirm, false)
}
