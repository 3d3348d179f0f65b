/*
 * Stand-in for AWS Cognito, the sign-in service, which is not rebuilt here: a plain Amplify
 * AuthPlugin registered under the Cognito plugin's key. Users live in the app's private storage.
 * Sign-up "sends" a 6-digit code (logged, and kept per email for codeSentTo); confirming gives the
 * user a new tenant and role OWNER. A signed-in session holds an unsigned JWT-shaped id token with
 * the claims the app reads. addUserToGroup stands for the console's admin action.
 */
package standin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.amplifyframework.auth.AWSCognitoUserPoolTokens
import com.amplifyframework.auth.AuthCodeDeliveryDetails
import com.amplifyframework.auth.AuthDevice
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthPlugin
import com.amplifyframework.auth.AuthProvider
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.AuthUser
import com.amplifyframework.auth.AuthUserAttribute
import com.amplifyframework.auth.AuthUserAttributeKey
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException
import com.amplifyframework.auth.cognito.exceptions.service.UserNotConfirmedException
import com.amplifyframework.auth.cognito.exceptions.service.UserNotFoundException
import com.amplifyframework.auth.cognito.exceptions.service.UsernameExistsException
import com.amplifyframework.auth.exceptions.InvalidStateException
import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.amplifyframework.auth.exceptions.SignedOutException
import com.amplifyframework.auth.options.AuthConfirmResetPasswordOptions
import com.amplifyframework.auth.options.AuthConfirmSignInOptions
import com.amplifyframework.auth.options.AuthConfirmSignUpOptions
import com.amplifyframework.auth.options.AuthFetchSessionOptions
import com.amplifyframework.auth.options.AuthResendSignUpCodeOptions
import com.amplifyframework.auth.options.AuthResendUserAttributeConfirmationCodeOptions
import com.amplifyframework.auth.options.AuthResetPasswordOptions
import com.amplifyframework.auth.options.AuthSignInOptions
import com.amplifyframework.auth.options.AuthSignOutOptions
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.options.AuthUpdateUserAttributeOptions
import com.amplifyframework.auth.options.AuthUpdateUserAttributesOptions
import com.amplifyframework.auth.options.AuthWebUISignInOptions
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.AuthSessionResult
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.AuthSignOutResult
import com.amplifyframework.auth.result.AuthSignUpResult
import com.amplifyframework.auth.result.AuthUpdateAttributeResult
import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep
import com.amplifyframework.auth.result.step.AuthNextSignInStep
import com.amplifyframework.auth.result.step.AuthNextSignUpStep
import com.amplifyframework.auth.result.step.AuthResetPasswordStep
import com.amplifyframework.auth.result.step.AuthSignInStep
import com.amplifyframework.auth.result.step.AuthSignUpStep
import com.amplifyframework.core.Action
import com.amplifyframework.core.Consumer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers Amplify's auth calls from JSON user records kept in SharedPreferences, with no network.
 * signUp and resetPassword store a six-digit code on the user record, and confirmSignUp and
 * confirmResetPassword use it up through checkCode. signIn writes the single session record that
 * fetchAuthSession and getCurrentUser read back. use or configure must run before any other call,
 * because store is lateinit. Unlike Cognito's codes, which expire, these stay valid until they are
 * used or replaced.
 */
object SignInStandIn : AuthPlugin<Void>() {
    private const val TAG = "SignInStandIn"
    private const val SESSION = "@session"
    private const val TOKEN_SECONDS = 3600L

    private lateinit var store: SharedPreferences
    private val sent = HashMap<String, String>()
    private val random = SecureRandom()

    /** Points the stand-in at this app's private storage (each app start, each Robolectric test). */
    fun use(context: Context) {
        store = context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE)
    }

    /** The last code "sent" to this email. */
    fun codeSentTo(email: String): String? = sent[email]

    /** The console's "add user to group" (e.g. PLATFORM_ADMIN); takes effect at the next sign-in. */
    fun addUserToGroup(email: String, group: String) {
        val user = user(email) ?: throw UserNotFoundException(null)
        save(email, user.put("groups", user.getJSONArray("groups").put(group)))
    }

    private fun user(email: String) = store.getString(email, null)?.let(::JSONObject)
    private fun save(email: String, user: JSONObject) = store.edit().putString(email, user.toString()).commit()

    private fun hash(email: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest("$email:$password".toByteArray()).joinToString("") { "%02x".format(it) }

    private fun sendCode(email: String, user: JSONObject): AuthCodeDeliveryDetails {
        val code = "%06d".format(random.nextInt(1_000_000))
        save(email, user.put("code", code))
        sent[email] = code
        Log.i(TAG, "Code for $email: $code")
        return AuthCodeDeliveryDetails(email, AuthCodeDeliveryDetails.DeliveryMedium.EMAIL)
    }

    /** The user, with the code checked and then spent. */
    private fun checkCode(email: String, code: String): JSONObject {
        val user = user(email) ?: throw UserNotFoundException(null)
        if (!user.has("code") || user.getString("code") != code) throw CodeMismatchException(null)
        user.remove("code")
        return user
    }

    private fun jwt(claims: JSONObject): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        // The header names alg none and the signature part is left empty. Cognito signs its id and
        // access tokens with RS256, so only code that decodes the payload without verifying it can
        // accept these tokens.
        return b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(claims.toString().toByteArray()) + "."
    }

    /** A new session for a confirmed user: id and access tokens good for an hour. */
    private fun startSession(email: String, user: JSONObject) {
        val exp = System.currentTimeMillis() / 1000 + TOKEN_SECONDS
        val id = JSONObject().put("sub", user.getString("sub")).put("email", email)
            .put("custom:tenantId", user.getString("tenantId")).put("custom:role", user.getString("role")).put("exp", exp)
        if (user.getJSONArray("groups").length() > 0) id.put("cognito:groups", user.getJSONArray("groups"))
        val access = JSONObject().put("sub", user.getString("sub")).put("username", email).put("exp", exp)
        store.edit().putString(
            SESSION,
            JSONObject().put("email", email).put("exp", exp).put("idToken", jwt(id))
                .put("accessToken", jwt(access)).put("refreshToken", UUID.randomUUID().toString()).toString(),
        ).commit()
    }

    /** The signed-in session, refreshed once its tokens have expired. */
    private fun session(): JSONObject? {
        val session = store.getString(SESSION, null)?.let(::JSONObject) ?: return null
        // Cognito would refresh with the stored refresh token. Here new tokens are built from the
        // user record alone, and the refresh token is never read.
        if (session.getLong("exp") > System.currentTimeMillis() / 1000) return session
        val email = session.getString("email")
        startSession(email, user(email) ?: return null)
        return session()
    }

    private fun <T> attempt(onError: Consumer<AuthException>, block: () -> T, onSuccess: (T) -> Unit) {
        val result = try {
            block()
        } catch (e: AuthException) {
            return onError.accept(e)
        }
        onSuccess(result)
    }

    override fun signUp(
        username: String, password: String, options: AuthSignUpOptions,
        onSuccess: Consumer<AuthSignUpResult>, onError: Consumer<AuthException>,
    ) = attempt(onError, {
        if (user(username) != null) throw UsernameExistsException(null)
        val user = JSONObject().put("password", hash(username, password)).put("confirmed", false)
            .put("sub", UUID.randomUUID().toString()).put("groups", JSONArray())
        val details = sendCode(username, user)
        AuthSignUpResult(false, AuthNextSignUpStep(AuthSignUpStep.CONFIRM_SIGN_UP_STEP, emptyMap(), details), user.getString("sub"))
    }, onSuccess::accept)

    override fun confirmSignUp(
        username: String, confirmationCode: String,
        onSuccess: Consumer<AuthSignUpResult>, onError: Consumer<AuthException>,
    ) = attempt(onError, {
        val user = checkCode(username, confirmationCode)
        save(username, user.put("confirmed", true).put("tenantId", UUID.randomUUID().toString()).put("role", "OWNER"))
        AuthSignUpResult(true, AuthNextSignUpStep(AuthSignUpStep.DONE, emptyMap(), null), user.getString("sub"))
    }, onSuccess::accept)

    override fun resendSignUpCode(
        username: String, onSuccess: Consumer<AuthCodeDeliveryDetails>, onError: Consumer<AuthException>,
    ) = attempt(onError, { sendCode(username, user(username) ?: throw UserNotFoundException(null)) }, onSuccess::accept)

    override fun signIn(
        username: String?, password: String?, onSuccess: Consumer<AuthSignInResult>, onError: Consumer<AuthException>,
    ) = attempt(onError, {
        if (store.contains(SESSION)) throw InvalidStateException()
        val email = username.orEmpty()
        val user = user(email) ?: throw UserNotFoundException(null)
        if (user.getString("password") != hash(email, password.orEmpty())) {
            throw NotAuthorizedException("Incorrect username or password.", "Check the email and password.")
        }
        if (!user.getBoolean("confirmed")) throw UserNotConfirmedException(null)
        startSession(email, user)
        AuthSignInResult(true, AuthNextSignInStep(AuthSignInStep.DONE, emptyMap(), null, null, null))
    }, onSuccess::accept)

    override fun fetchAuthSession(onSuccess: Consumer<AuthSession>, onError: Consumer<AuthException>) {
        val session = session()
        if (session == null) {
            val out = SignedOutException()
            return onSuccess.accept(cognitoSession(false, failure(out), failure(out), failure(out), failure(out)))
        }
        val tokens = AWSCognitoUserPoolTokens(
            session.getString("accessToken"), session.getString("idToken"), session.getString("refreshToken"),
        )
        val noIdentityPool = AuthException("No identity pool is set up.", "Use the user pool tokens.")
        val sub = user(session.getString("email"))!!.getString("sub")
        onSuccess.accept(
            cognitoSession(true, failure(noIdentityPool), failure(noIdentityPool), AuthSessionResult.success(sub), AuthSessionResult.success(tokens)),
        )
    }

    private fun failure(e: AuthException): AuthSessionResult<*> = AuthSessionResult.failure<Any>(e)

    /** The real session; its constructor is public in bytecode but internal to Kotlin. */
    private fun cognitoSession(signedIn: Boolean, vararg results: AuthSessionResult<*>) =
        AWSCognitoAuthSession::class.java.constructors.single { it.parameterCount == 5 }
            .newInstance(signedIn, *results) as AWSCognitoAuthSession

    override fun getCurrentUser(onSuccess: Consumer<AuthUser>, onError: Consumer<AuthException>) {
        val email = session()?.getString("email") ?: return onError.accept(SignedOutException())
        onSuccess.accept(AuthUser(user(email)!!.getString("sub"), email))
    }

    override fun signOut(onComplete: Consumer<AuthSignOutResult>) {
        store.edit().remove(SESSION).commit()
        onComplete.accept(AuthSignOutResult())
    }

    override fun resetPassword(
        username: String, onSuccess: Consumer<AuthResetPasswordResult>, onError: Consumer<AuthException>,
    ) = attempt(onError, {
        val details = sendCode(username, user(username) ?: throw UserNotFoundException(null))
        AuthResetPasswordResult(false, AuthNextResetPasswordStep(AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE, emptyMap(), details))
    }, onSuccess::accept)

    override fun confirmResetPassword(
        username: String, newPassword: String, confirmationCode: String, onSuccess: Action, onError: Consumer<AuthException>,
    ) = attempt(onError, { save(username, checkCode(username, confirmationCode).put("password", hash(username, newPassword))) }) {
        onSuccess.call()
    }

    // Plugin
    override fun getPluginKey() = "awsCognitoAuthPlugin"
    /**
     * The plugin configuration is ignored and only the context is used, whereas the Cognito plugin
     * reads its user pool settings from that configuration.
     */
    override fun configure(pluginConfiguration: JSONObject?, context: Context) = use(context)
    /**
     * The Cognito plugin returns its service client here, but this one always gives null.
     */
    override fun getEscapeHatch(): Void? = null
    /**
     * This is a fixed string, whereas the Cognito plugin reports the library's version.
     */
    override fun getVersion() = "1.0"

    // Calls with options: the options change nothing here.
    override fun confirmSignUp(u: String, c: String, o: AuthConfirmSignUpOptions, s: Consumer<AuthSignUpResult>, e: Consumer<AuthException>) = confirmSignUp(u, c, s, e)
    override fun resendSignUpCode(u: String, o: AuthResendSignUpCodeOptions, s: Consumer<AuthCodeDeliveryDetails>, e: Consumer<AuthException>) = resendSignUpCode(u, s, e)
    override fun signIn(u: String?, p: String?, o: AuthSignInOptions, s: Consumer<AuthSignInResult>, e: Consumer<AuthException>) = signIn(u, p, s, e)
    override fun fetchAuthSession(o: AuthFetchSessionOptions, s: Consumer<AuthSession>, e: Consumer<AuthException>) = fetchAuthSession(s, e)
    override fun resetPassword(u: String, o: AuthResetPasswordOptions, s: Consumer<AuthResetPasswordResult>, e: Consumer<AuthException>) = resetPassword(u, s, e)
    override fun confirmResetPassword(u: String, p: String, c: String, o: AuthConfirmResetPasswordOptions, s: Action, e: Consumer<AuthException>) = confirmResetPassword(u, p, c, s, e)
    override fun signOut(o: AuthSignOutOptions, s: Consumer<AuthSignOutResult>) = signOut(s)

    // Not used by the app: each answers "unsupported".
    private fun unsupported(e: Consumer<AuthException>) = e.accept(AuthException("Not supported by the sign-in stand-in.", "Not used by this app."))
    override fun confirmSignIn(c: String, o: AuthConfirmSignInOptions, s: Consumer<AuthSignInResult>, e: Consumer<AuthException>) = unsupported(e)
    override fun confirmSignIn(c: String, s: Consumer<AuthSignInResult>, e: Consumer<AuthException>) = unsupported(e)
    override fun signInWithSocialWebUI(p: AuthProvider, a: Activity, s: Consumer<AuthSignInResult>, e: Consumer<AuthException>) = unsupported(e)
    override fun signInWithSocialWebUI(p: AuthProvider, a: Activity, o: AuthWebUISignInOptions, s: Consumer<AuthSignInResult>, e: Consumer<AuthException>) = unsupported(e)
    override fun signInWithWebUI(a: Activity, s: Consumer<AuthSignInResult>, e: Consumer<AuthException>) = unsupported(e)
    override fun signInWithWebUI(a: Activity, o: AuthWebUISignInOptions, s: Consumer<AuthSignInResult>, e: Consumer<AuthException>) = unsupported(e)
    /**
     * The body is empty, while the Cognito plugin uses this intent to finish a hosted UI sign-in.
     * Unlike the other unused calls, this one reports no error.
     */
    override fun handleWebUISignInResponse(intent: Intent?) = Unit
    override fun rememberDevice(s: Action, e: Consumer<AuthException>) = unsupported(e)
    override fun forgetDevice(s: Action, e: Consumer<AuthException>) = unsupported(e)
    override fun forgetDevice(d: AuthDevice, s: Action, e: Consumer<AuthException>) = unsupported(e)
    override fun fetchDevices(s: Consumer<List<AuthDevice>>, e: Consumer<AuthException>) = unsupported(e)
    override fun updatePassword(o: String, n: String, s: Action, e: Consumer<AuthException>) = unsupported(e)
    override fun fetchUserAttributes(s: Consumer<List<AuthUserAttribute>>, e: Consumer<AuthException>) = unsupported(e)
    override fun updateUserAttribute(a: AuthUserAttribute, o: AuthUpdateUserAttributeOptions, s: Consumer<AuthUpdateAttributeResult>, e: Consumer<AuthException>) = unsupported(e)
    override fun updateUserAttribute(a: AuthUserAttribute, s: Consumer<AuthUpdateAttributeResult>, e: Consumer<AuthException>) = unsupported(e)
    override fun updateUserAttributes(a: List<AuthUserAttribute>, o: AuthUpdateUserAttributesOptions, s: Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>>, e: Consumer<AuthException>) = unsupported(e)
    override fun updateUserAttributes(a: List<AuthUserAttribute>, s: Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>>, e: Consumer<AuthException>) = unsupported(e)
    override fun resendUserAttributeConfirmationCode(k: AuthUserAttributeKey, o: AuthResendUserAttributeConfirmationCodeOptions, s: Consumer<AuthCodeDeliveryDetails>, e: Consumer<AuthException>) = unsupported(e)
    override fun resendUserAttributeConfirmationCode(k: AuthUserAttributeKey, s: Consumer<AuthCodeDeliveryDetails>, e: Consumer<AuthException>) = unsupported(e)
    override fun confirmUserAttribute(k: AuthUserAttributeKey, c: String, s: Action, e: Consumer<AuthException>) = unsupported(e)
    override fun deleteUser(s: Action, e: Consumer<AuthException>) = unsupported(e)
}
