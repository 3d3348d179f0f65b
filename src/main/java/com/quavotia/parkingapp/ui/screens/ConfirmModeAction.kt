/*
 * Callback that switches the shared auth mode state to CONFIRM when invoked.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmModeAction(
    private val modeState: MutableState<AuthMode>,
) : () -> Unit {
    override fun invoke() {
        modeState.value = AuthMode.CONFIRM
    }
}
