/*
 * Text field change callback that writes each typed business name into the local editable name
 * state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UpdateTextBusinessName(
    private val textBusinessNameState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(name: String) {
        writeTextBusinessName(textBusinessNameState, name)
    }
}
