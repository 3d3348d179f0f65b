/*
 * Stand-in for Amplify's Kotlin facade (com.amplifyframework:core-kotlin), which no registry here
 * serves. It holds only the suspend calls the app makes; each hands on to the real
 * com.amplifyframework.core.Amplify callback API and throws what its error callback gives.
 */
package com.amplifyframework.kotlin.core

import com.amplifyframework.api.graphql.GraphQLRequest
import com.amplifyframework.api.graphql.GraphQLResponse
import com.amplifyframework.auth.AuthCodeDeliveryDetails
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.AuthSignOutResult
import com.amplifyframework.auth.result.AuthSignUpResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import com.amplifyframework.core.Amplify as Core

/**
 * The public Kotlin facade gives most of these calls a trailing options argument with a default,
 * and gives query and mutate an optional API name. This stub has neither, so a call passing them
 * won't compile here.
 */
object Amplify {
    object Auth {
        suspend fun fetchAuthSession(): AuthSession = suspendCoroutine { c ->
            Core.Auth.fetchAuthSession({ c.resume(it) }, { c.resumeWithException(it) })
        }

        suspend fun signUp(username: String, password: String, options: AuthSignUpOptions): AuthSignUpResult =
            suspendCoroutine { c ->
                Core.Auth.signUp(username, password, options, { c.resume(it) }, { c.resumeWithException(it) })
            }

        suspend fun confirmSignUp(username: String, confirmationCode: String): AuthSignUpResult =
            suspendCoroutine { c ->
                Core.Auth.confirmSignUp(username, confirmationCode, { c.resume(it) }, { c.resumeWithException(it) })
            }

        suspend fun signIn(username: String, password: String): AuthSignInResult = suspendCoroutine { c ->
            Core.Auth.signIn(username, password, { c.resume(it) }, { c.resumeWithException(it) })
        }

        suspend fun signOut(): AuthSignOutResult = suspendCoroutine { c ->
            Core.Auth.signOut { c.resume(it) }
        }

        suspend fun resendSignUpCode(username: String): AuthCodeDeliveryDetails = suspendCoroutine { c ->
            Core.Auth.resendSignUpCode(username, { c.resume(it) }, { c.resumeWithException(it) })
        }

        suspend fun resetPassword(username: String): AuthResetPasswordResult = suspendCoroutine { c ->
            Core.Auth.resetPassword(username, { c.resume(it) }, { c.resumeWithException(it) })
        }

        suspend fun confirmResetPassword(username: String, newPassword: String, confirmationCode: String) {
            suspendCoroutine { c ->
                Core.Auth.confirmResetPassword(
                    username, newPassword, confirmationCode, { c.resume(Unit) }, { c.resumeWithException(it) },
                )
            }
        }
    }

    object API {
        suspend fun <R> query(request: GraphQLRequest<R>): GraphQLResponse<R> = suspendCoroutine { c ->
            Core.API.query(request, { c.resume(it) }, { c.resumeWithException(it) })
        }

        suspend fun <R> mutate(request: GraphQLRequest<R>): GraphQLResponse<R> = suspendCoroutine { c ->
            Core.API.mutate(request, { c.resume(it) }, { c.resumeWithException(it) })
        }
    }
}
