/*
 * A reusable () -> Unit handler that passes false to the shared show-add state and clears the
 * edited Staff to null.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

import com.quavotia.parkingapp.data.Staff

internal class AddDismissAction(
    private val showAddState: MutableState<Boolean>,
    private val editingState: MutableState<Staff?>,
) : () -> Unit {
    override fun invoke() {
        showAddState.setShowAdd(false)
        editingState.setEditing(null)
    }
}
