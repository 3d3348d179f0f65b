/*
 * Callback for after a password reset succeeds: it clears the typed password so the old value is
 * not prefilled, posts a notice, and returns to SIGN_IN.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PasswordChangedAction(
    private val passwordState: MutableState<String>,
    private val infoMessageState: MutableState<String>,
    private val modeState: MutableState<AuthMode>,
) : () -> Unit {
    override fun invoke() {
        passwordState.value = ""
        infoMessageState.value = "Password changed. Sign in with your new password."
        modeState.value = AuthMode.SIGN_IN
    }
}
