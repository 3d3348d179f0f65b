/*
 * Moves the flow to RESET after blanking the code and password states, so earlier input is not
 * carried into the reset form.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ResetModeAction(
    private val codeState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val modeState: MutableState<AuthMode>,
) : () -> Unit {
    override fun invoke() {
        codeState.value = ""
        passwordState.value = ""
        modeState.value = AuthMode.RESET
    }
}
