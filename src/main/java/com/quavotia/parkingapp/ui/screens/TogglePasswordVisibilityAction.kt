/*
 * Same flip as the new-password toggle, bound to its own MutableState, so the two visibility flags
 * change independently.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibilityAction(
    private val showPasswordState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call inverts the flag, so repeated taps alternate between shown and hidden.
        showPasswordState.value = !showPasswordState.value
    }
}
