package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import com.quavotia.parkingapp.data.RememberedLogin

internal class RememberLoginAction(
    private val rememberedLogin: RememberedLogin,
    private val rememberMeState: MutableState<Boolean>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Credentials are only stored when the user has chosen "Remember me"; otherwise they are cleared.
        if (rememberMeState.value) {
            // Both values are trimmed, so surrounding whitespace is never stored.
            rememberedLogin.save(emailState.value.trim(), passwordState.value.trim())
        } else {
            // Turning "Remember me" off also removes any login saved earlier.
            rememberedLogin.clear()
        }
    }
}
