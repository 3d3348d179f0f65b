/*
 * A () -> Unit handler that removes the member captured at construction through the view model,
 * then clears the shared confirmation state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

import com.quavotia.parkingapp.data.Staff
import com.quavotia.parkingapp.ui.viewmodel.StaffViewModel

internal class StaffConfirmRemove(
    private val viewModel: StaffViewModel,
    private val member: Staff,
    private val confirmRemoveState: MutableState<Staff?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.remove(member)
        // Cleared only after remove returns, so if remove throws, the confirmation state stays
        // set.
        confirmRemoveState.setConfirmRemove(null)
    }
}
