/*
 * Bridges Amplify's callback-based auth calls to the synchronous provider the GraphQL API plugin
 * calls. Each method starts an async request, blocks the calling thread on a one-count latch for
 * up to 30 seconds, then returns what the callbacks stored. A missing token raises an auth
 * exception, while a missing username just returns null.
 */
package com.quavotia.parkingapp.data.graphql

import com.amplifyframework.api.ApiException
import com.amplifyframework.api.aws.sigv4.CognitoUserPoolsAuthProvider
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.core.Amplify
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Supplies the current **Cognito id token** to the Amplify `api` plugin as the
 * Cognito User Pools bearer token. The latest value is fetched on each call.
 */
class IdTokenAuthProvider : CognitoUserPoolsAuthProvider {

    override fun getLatestAuthToken(): String {
        val latch = CountDownLatch(1)
        var token: String? = null
        var failure: String? = null

        Amplify.Auth.fetchAuthSession(
            { session ->
                token = (session as? AWSCognitoAuthSession)
                    ?.userPoolTokensResult?.value?.idToken
                // A session with no user-pool id token counts as not signed in.
                if (token == null) failure = "Not signed in"
                latch.countDown()
            },
            { error ->
                failure = error.message
                latch.countDown()
            },
        )

        // On timeout the failure text is replaced, so the exception below reports the timeout.
        if (!latch.await(30, TimeUnit.SECONDS)) failure = "Timed out fetching Cognito session"
        return token ?: throw ApiException.ApiAuthException(
            "Could not get Cognito ID token: $failure",
            "Sign in again.",
        )
    }

    override fun getUsername(): String? {
        val latch = CountDownLatch(1)
        var username: String? = null
        Amplify.Auth.getCurrentUser(
            { user -> username = user.username; latch.countDown() },
            { latch.countDown() },
        )
        // The await result is ignored, so on timeout or error the username stays null.
        latch.await(30, TimeUnit.SECONDS)
        return username
    }
}
