/*
 * Exposes sign-up, confirmation, sign-in, password-reset and sign-out actions to the UI. Each
 * action launches its AuthRepository call in viewModelScope and routes the Result either to a
 * caller-supplied callback or into errorMessage. Authentication state comes straight from the
 * repository. Staff access is tied to it through StaffRepository: unlocked as owner after sign-in
 * and locked on sign-out. An error stays set until clearError is called.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavotia.parkingapp.data.repository.AccountNotConfirmedException
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.SessionUser
import com.quavotia.parkingapp.data.repository.StaffRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val staffRepository: StaffRepository,
) : ViewModel() {

    val authState: StateFlow<AuthUiState> = authRepository.authState

    /**
     * Holds only the latest failure text; each failing call overwrites it, and it stays set until
     * clearError resets it to null.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    fun checkAuthStatus() {
        authRepository.checkAuthStatus()
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * The callback fires only when the repository reports that confirmation is still required; a
     * successful sign-up that needs none triggers neither a callback nor an error.
     */
    fun signUp(email: String, password: String, onNeedsConfirmation: () -> Unit) {
        viewModelScope.launch {
            authRepository.signUp(email, password)
                .onSuccess { needsConfirmation ->
                    if (needsConfirmation) onNeedsConfirmation()
                }
                .onFailure { _errorMessage.value = it.message ?: "Sign up failed." }
        }
    }

    fun confirmSignUp(email: String, code: String, onConfirmed: () -> Unit) {
        viewModelScope.launch {
            authRepository.confirmSignUp(email, code)
                .onSuccess { onConfirmed() }
                .onFailure { _errorMessage.value = it.message ?: "Confirmation failed." }
        }
    }

    /**
     * Both callbacks default to no-ops so callers can ignore either outcome; an unconfirmed
     * account goes to onNeedsConfirmation instead of being shown as an error message.
     */
    fun signIn(
        email: String,
        password: String,
        onNeedsConfirmation: () -> Unit = {},
        onSignedIn: () -> Unit = {},
    ) {
        viewModelScope.launch {
            authRepository.signIn(email, password)
                .onSuccess {
                    onSignedIn()
                    // A successful account sign-in grants owner access for this session.
                    staffRepository.unlock(
                        SessionUser(staffId = null, name = email.trim(), role = SessionUser.OWNER)
                    )
                }
                .onFailure { error ->
                    if (error is AccountNotConfirmedException) {
                        onNeedsConfirmation()
                    } else {
                        _errorMessage.value = error.message ?: "Sign in failed."
                    }
                }
        }
    }

    /**
     * Like the other actions, a failure stores the exception's message, or fixed fallback text
     * when the exception has none.
     */
    fun resetPassword(email: String, onCodeSent: () -> Unit) {
        viewModelScope.launch {
            authRepository.resetPassword(email)
                .onSuccess { onCodeSent() }
                .onFailure { _errorMessage.value = it.message ?: "Could not send reset code." }
        }
    }

    fun confirmResetPassword(email: String, newPassword: String, code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            authRepository.confirmResetPassword(email, newPassword, code)
                .onSuccess { onDone() }
                .onFailure { _errorMessage.value = it.message ?: "Password reset failed." }
        }
    }

    fun signOut() {
        // Lock the session before the asynchronous sign-out so access closes immediately.
        staffRepository.lock()
        // The repository sign-out runs in viewModelScope, so it is cancelled if the ViewModel is
        // cleared before it finishes.
        viewModelScope.launch { authRepository.signOut() }
    }
}
