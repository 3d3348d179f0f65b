/*
 * Renders one form whose fields, title, button label and button action are all chosen by the
 * AuthMode held in local state. Every field value is a MutableState created here. These are handed
 * to the field composables and to the callback objects passed into the view model, which lets a
 * finished step switch the form to another mode or clear fields. While the auth state is Loading,
 * only a spinner shows.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.RememberedLogin
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel

/** Sign in, sign up, code confirmation and password reset; the mode pieces switch the steps. */
@Composable
fun AuthScreen(viewModel: AuthViewModel, authState: AuthUiState) {
    val context = LocalContext.current
    // The error lives in the view model and persists until clearError is called. The info message
    // is local state. Both can show at the same time.
    val errorMessage by viewModel.errorMessage.collectAsState()
    // The remembered login prefills the form, and its presence ticks "Remember me".
    val rememberedLogin = remember { RememberedLogin(context) }
    // All form state uses plain remember, and the remembered login is read once, on first
    // composition. A later save does not refill the fields.
    val modeState = remember { mutableStateOf(AuthMode.SIGN_IN) }
    val emailState = remember { mutableStateOf(rememberedLogin.email.orEmpty()) }
    val passwordState = remember { mutableStateOf(rememberedLogin.password.orEmpty()) }
    val codeState = remember { mutableStateOf("") }
    val infoMessageState = remember { mutableStateOf("") }
    val showPasswordState = remember { mutableStateOf(false) }
    val showNewPasswordState = remember { mutableStateOf(false) }
    val rememberMeState = remember { mutableStateOf(rememberedLogin.email != null) }
    val mode = modeState.value
    val email = emailState.value.trim()
    // Switching steps drops the shown messages; the error is the view model's to clear.
    val goTo: (AuthMode) -> Unit = { viewModel.clearError(); infoMessageState.value = ""; modeState.value = it }

    // The early return comes after every remember call, so the form's values keep their slots
    // through a Loading phase and reappear afterwards.
    if (authState is AuthUiState.Loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The title and the button label are both exhaustive whens over the five modes, so a new
        // AuthMode value won't compile until both are extended.
        Text(
            when (mode) {
                AuthMode.SIGN_IN -> "Sign in to your account"
                AuthMode.SIGN_UP -> "Create an account"
                AuthMode.CONFIRM -> "Verify your email"
                AuthMode.FORGOT -> "Reset your password"
                AuthMode.RESET -> "Choose a new password"
            },
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold
        )
        AuthField(emailState, "Email", viewModel, KeyboardType.Email)
        // CONFIRM and RESET show the code field, SIGN_IN and SIGN_UP show the password field, and
        // FORGOT shows only the email.
        if (mode == AuthMode.CONFIRM || mode == AuthMode.RESET) {
            AuthField(codeState, "Code", viewModel, KeyboardType.Number)
        }
        if (mode == AuthMode.SIGN_IN || mode == AuthMode.SIGN_UP) {
            PasswordField(passwordState, "Password", showPasswordState, TogglePasswordVisibilityAction(showPasswordState), viewModel)
        }
        // This field has its own visibility flag, separate from the sign-in one, so revealing one
        // password never reveals the other.
        if (mode == AuthMode.RESET) {
            // The new password lives in passwordState, which the reset pieces clear.
            PasswordField(passwordState, "New password", showNewPasswordState, ToggleNewPasswordVisibilityAction(showNewPasswordState), viewModel)
        }
        if (mode == AuthMode.SIGN_IN) {
            // toggleable on the whole row makes the label clickable too. The Checkbox gets a null
            // onCheckedChange so that the row owns the click and accessibility reads the row as
            // one checkbox.
            Row(
                Modifier.toggleable(rememberMeState.value, role = Role.Checkbox) { rememberMeState.value = it },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(checked = rememberMeState.value, onCheckedChange = null)
                Text("Remember me")
            }
        }
        if (infoMessageState.value.isNotEmpty()) Text(infoMessageState.value)
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Each press first clears both messages, then dispatches on the mode. Results return only
        // through the callback objects, which hold the MutableStates they may change.
        Button(
            onClick = {
                viewModel.clearError()
                infoMessageState.value = ""
                when (mode) {
                    // Sign-in takes two callbacks. One is for an account still awaiting
                    // confirmation and gets the code, info and mode states. The other runs after
                    // success and gets the stored login plus the Remember me, email and password
                    // states.
                    AuthMode.SIGN_IN -> viewModel.signIn(
                        email, passwordState.value,
                        onNeedsConfirmation = UnverifiedAccountAction(codeState, infoMessageState, modeState),
                        onSignedIn = RememberLoginAction(rememberedLogin, rememberMeState, emailState, passwordState)
                    )
                    AuthMode.SIGN_UP -> viewModel.signUp(email, passwordState.value, ConfirmModeAction(modeState))
                    AuthMode.CONFIRM -> viewModel.confirmSignUp(email, codeState.value.trim(), EmailVerifiedAction(infoMessageState, modeState))
                    AuthMode.FORGOT -> viewModel.resetPassword(email, ResetModeAction(codeState, passwordState, modeState))
                    // The argument order is email, then new password, then code.
                    AuthMode.RESET -> viewModel.confirmResetPassword(
                        email, passwordState.value, codeState.value.trim(),
                        PasswordChangedAction(passwordState, infoMessageState, modeState)
                    )
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                when (mode) {
                    AuthMode.SIGN_IN -> "Sign in"
                    AuthMode.SIGN_UP -> "Create account"
                    AuthMode.CONFIRM -> "Verify"
                    AuthMode.FORGOT -> "Send code"
                    AuthMode.RESET -> "Change password"
                }
            )
        }
        // From sign-in, three links lead to the other starting steps, including CONFIRM directly.
        // Every other mode offers only the way back, and goTo clears the messages on each switch.
        if (mode == AuthMode.SIGN_IN) {
            TextButton(onClick = { goTo(AuthMode.SIGN_UP) }) { Text("Create account") }
            TextButton(onClick = { goTo(AuthMode.FORGOT) }) { Text("Forgot password?") }
            TextButton(onClick = { goTo(AuthMode.CONFIRM) }) { Text("Enter code") }
        } else {
            TextButton(onClick = { goTo(AuthMode.SIGN_IN) }) { Text("Back to sign in") }
        }
    }
}

/**
 * Every edit clears the view model's error, so a stale message disappears as soon as the user
 * types.
 */
@Composable
private fun AuthField(state: MutableState<String>, label: String, viewModel: AuthViewModel, keyboardType: KeyboardType) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it; viewModel.clearError() },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Visibility is read from showState but changed only through onToggle, so each caller supplies its
 * own toggle action.
 */
@Composable
private fun PasswordField(
    state: MutableState<String>,
    label: String,
    showState: MutableState<Boolean>,
    onToggle: () -> Unit,
    viewModel: AuthViewModel,
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it; viewModel.clearError() },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (showState.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = {
            IconButton(onClick = onToggle) {
                // The icon shows the action a tap will take: VisibilityOff while the text is
                // visible and Visibility while it is masked, with matching descriptions for screen
                // readers.
                Icon(
                    if (showState.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    contentDescription = if (showState.value) "Hide password" else "Show password"
                )
            }
        },
        modifier = Modifier.fillMaxWidth()
    )
}
