/*
 * A () -> Unit handler that hides the owner PIN UI by passing false to its visibility state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class StaffOwnerPinDismiss(
    private val showOwnerPinState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showOwnerPinState.setShowOwnerPin(false)
    }
}
