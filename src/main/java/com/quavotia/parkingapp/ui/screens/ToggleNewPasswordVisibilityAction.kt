/*
 * Inverts the Boolean in the given MutableState on every call; being a () -> Unit, it can be
 * passed directly as an onClick.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleNewPasswordVisibilityAction(
    private val showNewPasswordState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Holds its own state reference; giving it another flag keeps this field independent.
        showNewPasswordState.value = !showNewPasswordState.value
    }
}
