/*
 * Prepares the Amplify client before any API call. It binds sign-in storage to the application
 * context, registers the plugins, then loads the bundled config. A repeated call in the same
 * process ends in the already-configured catch.
 */
package com.quavotia.parkingapp.data.graphql

import android.content.Context
import com.amplifyframework.api.aws.AWSApiPlugin
import com.amplifyframework.api.aws.ApiAuthProviders
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.quavotia.parkingapp.R
import standin.SignInStandIn

/**
 * Registers the sign-in plugin and the API plugin (bearer = the Cognito id token) and configures
 * Amplify from res/raw/amplifyconfiguration.json. Called at every app start.
 */
object AmplifySetup {
    fun configure(context: Context) {
        // Amplify keeps its plugins for the life of the process, so a later start in the same
        // process only points the sign-in plugin at this start's storage.
        SignInStandIn.use(context.applicationContext)
        // Only AlreadyConfiguredException is absorbed here; any other failure from addPlugin or
        // configure propagates out of configure.
        try {
            Amplify.addPlugin(SignInStandIn)
            Amplify.addPlugin(
                AWSApiPlugin.builder()
                    .apiAuthProviders(
                        ApiAuthProviders.builder().cognitoUserPoolsAuthProvider(IdTokenAuthProvider()).build(),
                    )
                    .build(),
            )
            Amplify.configure(AmplifyConfiguration.fromConfigFile(context, R.raw.amplifyconfiguration), context)
        } catch (e: Amplify.AlreadyConfiguredException) {
            // Configured earlier in this process.
        }
    }
}
