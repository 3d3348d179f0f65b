/*
 * Used when an account is not verified yet: it blanks any stale code, tells the user a code was
 * emailed, and moves the shared mode to CONFIRM so the code can be entered.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UnverifiedAccountAction(
    private val codeState: MutableState<String>,
    private val infoMessageState: MutableState<String>,
    private val modeState: MutableState<AuthMode>,
) : () -> Unit {
    override fun invoke() {
        codeState.value = ""
        infoMessageState.value =
            "Account not verified yet. We sent a code to your email - enter it to finish, then sign in."
        modeState.value = AuthMode.CONFIRM
    }
}
