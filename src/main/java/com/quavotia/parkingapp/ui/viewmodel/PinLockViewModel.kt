/*
 * Decides whether the PIN gate must show and turns an entered PIN into a session user. needsUnlock
 * combines the auth state, the current session user and whether any active staff exist. unlock and
 * lock set or clear the session user in StaffRepository. That feeds back through currentUser into
 * needsUnlock, so the gate closes or reopens without further calls.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.SessionUser
import com.quavotia.parkingapp.data.repository.StaffRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The staff PIN gate: who is operating, and unlocking by staff or owner PIN. */
@HiltViewModel
class PinLockViewModel @Inject constructor(
    private val repository: StaffRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * Passed straight through from the repository, so an unlock or lock there is seen here at
     * once.
     */
    val currentUser: StateFlow<SessionUser?> = repository.currentUser

    /** Staff configured: at least one active staff member. */
    val hasStaff: StateFlow<Boolean> = repository.observeAll()
        .map { staff -> staff.any { it.isActive } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Signed in, staff configured and nobody unlocked yet. */
    val needsUnlock: StateFlow<Boolean> =
        combine(authRepository.authState, currentUser, hasStaff) { auth, user, staff ->
            auth is AuthUiState.SignedIn && user == null && staff
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Set only on a wrong PIN and kept until clearError; a later successful unlock does not clear
     * it.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun clearError() { _error.value = null }

    /** The owner PIN unlocks as the account owner, a staff PIN as that member; any other is refused. */
    fun unlock(pin: String) {
        viewModelScope.launch {
            // The owner PIN is checked first, so a staff member whose PIN also matches the owner's
            // opens the session as the owner.
            if (repository.isOwnerPin(pin)) {
                // The owner session is named by the signed-in email; when not signed in, the name
                // becomes empty instead of failing.
                val email = (authRepository.authState.value as? AuthUiState.SignedIn)?.email.orEmpty()
                // The owner session carries no staff id, only the email and the OWNER role.
                repository.unlock(SessionUser(null, email, SessionUser.OWNER))
                return@launch
            }
            // A null result means no staff member matched, and only then is the error set.
            val staff = repository.findByPin(pin)
            if (staff != null) repository.unlock(SessionUser(staff.id, staff.name, staff.role))
            else _error.value = "Wrong PIN"
        }
    }

    /** Locks the app for the next user (switch user). */
    fun lock() = repository.lock()
}
