/*
 * Text field change callback that stores each typed address into the local editable address state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UpdateTextAddress(
    private val textAddressState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(address: String) {
        writeTextAddress(textAddressState, address)
    }
}
