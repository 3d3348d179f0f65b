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
            // The email is trimmed as sign-in trims it; the password is stored as typed, as it signed in.
            rememberedLogin.save(emailState.value.trim(), passwordState.value)
        } else {
            // Turning "Remember me" off also removes any login saved earlier.
            rememberedLogin.clear()
        }
    }
}
