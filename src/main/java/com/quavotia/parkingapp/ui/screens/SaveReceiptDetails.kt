/*
 * Save action for the ticket business name and address fields, writing each edited field to the
 * view model and then confirming with a toast.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class SaveReceiptDetails(private val viewModel: SettingsViewModel, private val toast: (String) -> Unit, private val textBusinessNameState: MutableState<String>, private val businessNameState: State<String>, private val textAddressState: MutableState<String>, private val addressState: State<String>) : Function0<Unit> {
    override fun invoke() {
        // Only fields whose trimmed text differs from the stored value are saved.
        if (readTextBusinessName(textBusinessNameState).trim().toString() != readBusinessName(businessNameState)) {
            // The raw field text is passed on, not the trimmed copy used for the comparison; e.g.
            // stored "Acme" and typed "Acme " saves nothing.
            viewModel.setReceiptBusinessName(readTextBusinessName(textBusinessNameState))
        }
        if (readTextAddress(textAddressState).trim().toString() != readAddress(addressState)) {
            viewModel.setReceiptAddress(readTextAddress(textAddressState))
        }
        // Shown even when neither field changed.
        toast("Ticket details saved")
    }
}
