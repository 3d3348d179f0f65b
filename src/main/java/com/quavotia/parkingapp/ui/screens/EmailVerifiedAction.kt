/*
 * Callback for after verification succeeds: it posts an info message and returns the shared mode
 * state to SIGN_IN.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class EmailVerifiedAction(
    private val infoMessageState: MutableState<String>,
    private val modeState: MutableState<AuthMode>,
) : () -> Unit {
    override fun invoke() {
        infoMessageState.value = "Email verified. Sign in now."
        modeState.value = AuthMode.SIGN_IN
    }
}
