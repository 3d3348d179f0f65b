/*
 * Callback that sets the dialog flag to true; it never resets it.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

private class ShowAddTypeDialog(
    private val showAddTypeDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddTypeDialog.value = true
    }
}
