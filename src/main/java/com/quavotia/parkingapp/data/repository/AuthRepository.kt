/*
 * Contract for account authentication: sign-up confirmed by a code, sign-in, password reset
 * confirmed by a code, and sign-out. Suspend calls report outcomes as Result, while authState
 * exposes the current status.
 */
package com.quavotia.parkingapp.data.repository

import kotlinx.coroutines.flow.StateFlow

interface AuthRepository {
    val authState: StateFlow<AuthUiState>

    fun checkAuthStatus()
    suspend fun signUp(email: String, password: String): Result<Boolean>
    suspend fun confirmSignUp(email: String, code: String): Result<Unit>
    suspend fun signIn(email: String, password: String): Result<Unit>
    suspend fun resetPassword(email: String): Result<Unit>
    suspend fun confirmResetPassword(email: String, newPassword: String, code: String): Result<Unit>
    suspend fun signOut()
}
