/*
 * Acts as a no-argument function that removes the UPI QR through the view model and then sets the
 * shared confirmation flag to false; DismissUpiQrConfirmAction clears the same kind of flag
 * without removing anything.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class RemoveUpiQrAction(
    private val viewModel: SettingsViewModel,
    private val confirmRemoveState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Removes first; if removeUpiQr throws, confirmRemoveState is not cleared.
        viewModel.removeUpiQr()
        confirmRemoveState.value = false
    }
}
