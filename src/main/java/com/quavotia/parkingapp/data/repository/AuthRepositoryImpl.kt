/*
 * Keeps an observable Cognito sign-in state backed by Amplify Auth, and wraps sign-up, sign-in,
 * password reset and sign-out calls as Result values. At construction it resolves the current
 * session on an IO coroutine scope. A valid ID token is decoded into a SignedIn state and copied
 * to SharedPreferences. When a session can't be resolved, cachedOr serves the in-memory or
 * persisted SignedIn state, while login errors clear that copy. signIn and signOut write the state
 * flow directly, and a successful signIn also asks SyncScheduler for an immediate sync.
 */
package com.quavotia.parkingapp.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthUserAttribute
import com.amplifyframework.auth.AuthUserAttributeKey
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.cognito.exceptions.service.UserNotConfirmedException
import com.amplifyframework.auth.cognito.exceptions.service.UserNotFoundException
import com.amplifyframework.auth.exceptions.InvalidStateException
import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.amplifyframework.auth.exceptions.SessionExpiredException
import com.amplifyframework.auth.exceptions.SignedOutException
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.step.AuthSignInStep
import com.amplifyframework.kotlin.core.Amplify
import com.quavotia.parkingapp.data.sync.SyncScheduler
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepositoryImpl @Inject constructor(
    @ApplicationContext context: Context,
    private val syncScheduler: SyncScheduler,
) : AuthRepository {
    // Last known SignedIn state, served when the current session can't be resolved.
    private val lastSession: SharedPreferences =
        context.getSharedPreferences("auth_last_session", Context.MODE_PRIVATE)

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later checkAuthStatus
     * calls can still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Stays Loading until the first resolveCurrentSession call finishes.
     */
    private val _authState = MutableStateFlow<AuthUiState>(AuthUiState.Loading)
    override val authState: StateFlow<AuthUiState> = _authState.asStateFlow()

    init {
        checkAuthStatus()
    }

    override fun checkAuthStatus() {
        scope.launch {
            _authState.value = resolveCurrentSession()
        }
    }

    /**
     * Checks run in order: signed out, then a usable ID token, then a login-ending token error,
     * then the cached state. Any exception, including one from decoding the token, goes through
     * the same login-error test.
     */
    private suspend fun resolveCurrentSession(): AuthUiState {
        return try {
            // A session of another type can't be read for tokens, so it is treated like an
            // unresolved session.
            val session = Amplify.Auth.fetchAuthSession() as? AWSCognitoAuthSession
                ?: return cachedOr(AuthUiState.SignedOut)

            when {
                !session.isSignedIn -> signedOut()
                session.userPoolTokensResult.value?.idToken != null ->
                    signedIn(session.userPoolTokensResult.value!!.idToken!!)
                // Tokens missing but the error is a login error -> genuinely over.
                isLoginOver(session.userPoolTokensResult.error) -> signedOut()
                else -> cachedOr(AuthUiState.SignedOut)
            }
        } catch (e: Exception) {
            // Login errors end the session; anything else falls back to the cached session.
            if (isLoginOver(e)) signedOut() else cachedOr(AuthUiState.SignedOut)
        }
    }

    /**
     * Only these three types end the session; other failures, such as network errors, keep the
     * cached state.
     */
    private fun isLoginOver(throwable: Throwable?): Boolean =
        throwable is SessionExpiredException ||
            throwable is SignedOutException ||
            throwable is NotAuthorizedException

    /**
     * Builds SignedIn from the token claims and persists it so that cachedOr can restore it later.
     * optString returns an empty string for a missing claim.
     */
    private fun signedIn(idToken: String): AuthUiState.SignedIn {
        val claims = decodeJwtPayload(idToken)
        val groups = claims.optJSONArray("cognito:groups")
        var isPlatformAdmin = false
        // With no groups claim the loop runs zero times. For example, ["USER","PLATFORM_ADMIN"]
        // matches at i = 1 and sets the flag.
        for (i in 0 until (groups?.length() ?: 0)) {
            if (groups?.optString(i) == "PLATFORM_ADMIN") {
                isPlatformAdmin = true
                break
            }
        }
        val state =
            AuthUiState.SignedIn(
                email = claims.optString("email"),
                tenantId = claims.optString("custom:tenantId"),
                role = claims.optString("custom:role"),
                isPlatformAdmin = isPlatformAdmin,
            )
        // apply writes in the background, so the returned state does not wait for the disk write.
        lastSession.edit()
            .putString("email", state.email)
            .putString("tenantId", state.tenantId)
            .putString("role", state.role)
            .putBoolean("isPlatformAdmin", state.isPlatformAdmin)
            .apply()
        return state
    }

    private fun signedOut(): AuthUiState {
        // Removing tenantId is what stops cachedOr from rebuilding a SignedIn state from disk.
        lastSession.edit().clear().apply()
        return AuthUiState.SignedOut
    }

    /**
     * An in-memory SignedIn state wins. Otherwise a stored tenantId, even an empty one, restores
     * the persisted fields, with email and role defaulting to an empty string. With nothing
     * stored, fallback is returned.
     */
    private fun cachedOr(fallback: AuthUiState): AuthUiState {
        return when (val current = _authState.value) {
            is AuthUiState.SignedIn -> current
            else -> lastSession.getString("tenantId", null)?.let { tenantId ->
                AuthUiState.SignedIn(
                    email = lastSession.getString("email", "") ?: "",
                    tenantId = tenantId,
                    role = lastSession.getString("role", "") ?: "",
                    isPlatformAdmin = lastSession.getBoolean("isPlatformAdmin", false),
                )
            } ?: fallback
        }
    }

    override suspend fun signUp(
        email: String,
        password: String,
    ): Result<Boolean> =
        try {
            val options =
                AuthSignUpOptions.builder()
                    .userAttributes(listOf(AuthUserAttribute(AuthUserAttributeKey.email(), email)))
                    .build()
            val result = Amplify.Auth.signUp(email, password, options)
            // The value is true when Cognito reports sign-up as incomplete, meaning a further step
            // such as code confirmation is still needed.
            Result.success(!result.isSignUpComplete)
        } catch (e: AuthException) {
            Result.failure(e)
        }

    override suspend fun confirmSignUp(
        email: String,
        code: String,
    ): Result<Unit> =
        try {
            Amplify.Auth.confirmSignUp(email, code)
            Result.success(Unit)
        } catch (e: AuthException) {
            Result.failure(e)
        }

    override suspend fun signIn(
        email: String,
        password: String,
    ): Result<Unit> {
        return try {
            val result =
                try {
                    Amplify.Auth.signIn(email, password)
                } catch (e: InvalidStateException) {
                    // A user is already signed in; sign out and retry.
                    Amplify.Auth.signOut()
                    Amplify.Auth.signIn(email, password)
                }
            // CONFIRM_SIGN_UP goes to the resend-code path. Any other pending step fails with the
            // step name in the message.
            if (!result.isSignedIn) {
                if (result.nextStep.signInStep == AuthSignInStep.CONFIRM_SIGN_UP) {
                    return needsConfirmation(email)
                }
                return Result.failure(Exception("Additional sign-in step required: ${result.nextStep.signInStep}"))
            }
            // The state is refreshed from the new session before the sync request, so the sync
            // runs after authState holds the new user.
            _authState.value = resolveCurrentSession()
            syncScheduler.requestImmediateSync()
            Result.success(Unit)
        } catch (e: NotAuthorizedException) {
            // Wrong email or password.
            Result.failure(Exception("Incorrect email or password."))
        } catch (e: UserNotFoundException) {
            Result.failure(Exception("No account found for this email."))
        } catch (e: UserNotConfirmedException) {
            // Handled the same way as the CONFIRM_SIGN_UP step.
            return needsConfirmation(email)
        } catch (e: AuthException) {
            Result.failure(e)
        }
    }

    /**
     * A failed resend is ignored, so the caller always receives AccountNotConfirmedException.
     */
    private suspend fun needsConfirmation(email: String): Result<Unit> {
        try {
            Amplify.Auth.resendSignUpCode(email)
        } catch (_: AuthException) {
            // Resending the code is best-effort.
        }
        return Result.failure(AccountNotConfirmedException())
    }

    override suspend fun resetPassword(email: String): Result<Unit> =
        try {
            Amplify.Auth.resetPassword(email)
            Result.success(Unit)
        } catch (e: AuthException) {
            Result.failure(e)
        }

    override suspend fun confirmResetPassword(
        email: String,
        newPassword: String,
        code: String,
    ): Result<Unit> =
        try {
            Amplify.Auth.confirmResetPassword(email, newPassword, code)
            Result.success(Unit)
        } catch (e: AuthException) {
            Result.failure(e)
        }

    override suspend fun signOut() {
        Amplify.Auth.signOut()
        // signedOut also clears the persisted session, so a later failed resolution can't restore
        // this user.
        _authState.value = signedOut()
    }

    /**
     * Decodes the middle, base64url-encoded part of the JWT as JSON.
     */
    private fun decodeJwtPayload(idToken: String): JSONObject {
        val payload = idToken.split(".")[1]
        // Pads to a multiple of four. A 10-character payload becomes 12 with two '=', and a
        // 12-character one is unchanged.
        val padded = payload.padEnd((payload.length + 3) / 4 * 4, '=')
        val decoded = Base64.decode(padded, Base64.URL_SAFE or Base64.NO_WRAP)
        return JSONObject(String(decoded, charset("UTF-8")))
    }
}
