/*
 * A () -> Unit handler that clears the pending removal confirmation by setting its Staff state to
 * null.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

import com.quavotia.parkingapp.data.Staff

internal class StaffConfirmDismiss(
    private val confirmRemoveState: MutableState<Staff?>,
) : () -> Unit {
    override fun invoke() {
        confirmRemoveState.setConfirmRemove(null)
    }
}
