package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibilityTwoAction(
    private val showPasswordState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Holds its own state reference; giving it another flag keeps this field independent.
        showPasswordState.value = !showPasswordState.value
    }
}
