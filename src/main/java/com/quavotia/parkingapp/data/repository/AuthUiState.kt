/*
 * Closed set of auth states; only SignedIn carries tenant, role and a platform-admin flag that
 * defaults to false.
 */
package com.quavotia.parkingapp.data.repository

sealed class AuthUiState {
    object Loading : AuthUiState()
    object SignedOut : AuthUiState()
    data class SignedIn(
        val email: String,
        val tenantId: String,
        val role: String,
        val isPlatformAdmin: Boolean = false
    ) : AuthUiState()

    data class NeedsConfirmation(val email: String) : AuthUiState()
}
