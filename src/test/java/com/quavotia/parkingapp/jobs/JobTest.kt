/*
 * Base class for the screen-driven tests. Each test prepares accounts and sessions with the
 * Amplify helpers, optionally pairs a printer, then calls launch(), which puts the emulated phone
 * online, gives WorkManager a fresh instance and starts MainActivity. The helpers then find
 * Compose nodes by text, click or type into them, and poll until the expected text or toast
 * appears. Bytes sent to the printer are captured through the ChannelSocketDevice shadow and
 * collected by printed(). standIns runs before every test and close after it, so no screen, socket
 * output or looper work carries over between tests.
 */
package com.quavotia.parkingapp.jobs

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.amplifyframework.auth.AuthUserAttribute
import com.amplifyframework.auth.AuthUserAttributeKey
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.kotlin.core.Amplify
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.quavotia.parkingapp.MainActivity
import com.quavotia.parkingapp.ParkingApp
import com.quavotia.parkingapp.data.repository.SubscriptionRepositoryImpl
import java.util.Base64
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.BackendStandIn
import standin.SignInStandIn

/** Gives the hidden channel socket the printer opens first a Robolectric socket per connection. */
@Implements(BluetoothDevice::class)
class ChannelSocketDevice : ShadowBluetoothDevice() {
    /**
     * Each socket the app opens replaces the previous one in opened, so printed() can read only
     * the most recent connection.
     */
    @Implementation fun createRfcommSocket(channel: Int): BluetoothSocket =
        Shadow.newInstanceOf(BluetoothSocket::class.java).also { opened = it }

    /**
     * Unset until the app opens a socket; reading it earlier throws, and printed() absorbs that.
     */
    companion object { lateinit var opened: BluetoothSocket }
}

/** Jobs driven from MainActivity through the screens, against the backend and sign-in stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChannelSocketDevice::class])
abstract class JobTest {
    /**
     * An empty rule launches no activity; launch() builds MainActivity itself once the test's
     * setup is done.
     */
    @get:Rule val compose = createEmptyComposeRule()
    val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * The same preference file the app reads, so values committed here before launch() are what
     * the app starts with.
     */
    val prefs get() = app.getSharedPreferences("parking_app_prefs", Context.MODE_PRIVATE)

    @Before fun standIns() {
        // A test in another Robolectric sandbox of this JVM may have started it already.
        runCatching { BackendStandIn.start() }
        // Reading once drains whatever an earlier test's socket still holds, and clearing received
        // then discards it, so only this test's output is counted.
        printed()
        received.clear()
    }

    private var activity: ActivityController<MainActivity>? = null

    /** Starts the app's screens; the accounts and sessions a test sets up come first. */
    fun launch(): ActivityController<MainActivity> {
        // The phone is online: WorkManager runs the sync worker on a validated network only.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Robolectric keeps WorkManager's instance from an earlier test's app in a static: give this
        // app its own, and schedule the periodic sync on it as the start did.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        (app as ParkingApp).syncScheduler.schedulePeriodic()
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // first screen exists when launch() returns.
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it }
    }

    /**
     * Closed, so nothing of this test's screens keeps running into the next test. Compose's UI
     * dispatcher (one per JVM) still has a callback posted on the main looper here: Robolectric
     * drops the looper's queue between tests, and a dropped callback stalls that dispatcher for
     * good, so snapshot writes made in layout are never applied and Compose never idles again.
     */
    @After fun close() {
        // Tests that never launched have no controller and skip the teardown.
        activity?.pause()?.stop()?.destroy()
        // Runs what is still queued on the main looper before Robolectric drops it.
        ShadowLooper.idleMainLooper()
    }

    /** A new address with no digits, so that no number a test clicks (a day, say) is found in it. */
    fun newEmail() = "u-${UUID.randomUUID().toString().take(8).map { 'a' + it.digitToInt(16) }.joinToString("")}@example.com"

    /** An account made through the sign-in service: sign up, then the code it sent. */
    fun account(email: String = newEmail()): String = runBlocking {
        // The email attribute goes with the sign-up; confirming with the sent code leaves the
        // account ready for signIn with PASSWORD.
        val attrs = listOf(AuthUserAttribute(AuthUserAttributeKey.email(), email))
        Amplify.Auth.signUp(email, PASSWORD, AuthSignUpOptions.builder().userAttributes(attrs).build())
        Amplify.Auth.confirmSignUp(email, SignInStandIn.codeSentTo(email)!!)
        email
    }

    /** Signs in outside the app (a session the app restores at start); returns the tenant id. */
    fun signIn(email: String): String = runBlocking {
        // Signing out first lets this switch accounts even when another session is open.
        Amplify.Auth.signOut()
        Amplify.Auth.signIn(email, PASSWORD)
        // The ID token is a JWT: its middle dot-separated part is base64url-encoded JSON, from
        // which the custom:tenantId claim is read.
        val token = (Amplify.Auth.fetchAuthSession() as AWSCognitoAuthSession).userPoolTokensResult.value!!.idToken!!
        JSONObject(String(Base64.getUrlDecoder().decode(token.split(".")[1]))).getString("custom:tenantId")
    }

    fun signOut() = runBlocking { Amplify.Auth.signOut() }

    fun clickIcon(description: String) {
        waitFor { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        // Scrolling fails for a node outside a scrollable container; runCatching ignores that and
        // the click still goes ahead.
        compose.onNodeWithContentDescription(description).apply { runCatching { performScrollTo() } }.performClick()
    }

    fun back() = clickIcon("Back")

    /** A platform admin grants [tenantId] a subscription ending in [days] days (job 20's operation). */
    fun grant(tenantId: String, days: Long = 30) = runBlocking {
        // Every grant uses a fresh admin account in the PLATFORM_ADMIN group and leaves that admin
        // signed in, so callers that need the owner must sign in again.
        val admin = account()
        SignInStandIn.addUserToGroup(admin, "PLATFORM_ADMIN")
        signIn(admin)
        // The expiry is now plus days; getOrThrow makes a refused grant fail the test here.
        SubscriptionRepositoryImpl().grantSubscription(
            tenantId, "BASIC", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days), "CASH", null, admin,
        ).getOrThrow()
    }

    /** A signed-in owner whose tenant an admin unlocked; returns the email. */
    fun unlockedOwner(days: Long = 30): String {
        // Order matters: the tenant id comes from the owner's token, the grant switches to an
        // admin, and the last signIn restores the owner's session for launch().
        val email = account()
        grant(signIn(email), days)
        signIn(email)
        return email
    }

    /** A paired Bluetooth printer, selected unless [select] is false; [printed] reads what reached it. */
    fun bluetoothPrinter(select: Boolean = true) {
        // Granted before launch so the app's Bluetooth calls are permitted.
        shadowOf(app as android.app.Application)
            .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("RPP02N")
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setEnabled(true)
        // The device is bonded and the adapter enabled, so it appears among the paired devices.
        shadowOf(adapter).setBondedDevices(setOf(device))
        // commit() writes synchronously, so the selection is stored before launch(); with select
        // false the printer is paired but not chosen.
        if (select) prefs.edit().putString("bt_printer_mac", device.address).putString("bt_printer_name", "RPP02N").commit()
    }

    /**
     * Accumulates across calls, because reading the socket's sink consumes its bytes.
     */
    private val received = StringBuilder()

    /** Everything that reached the printer's sockets so far. */
    fun printed(): String = received.append(
        runCatching {
            // ISO-8859-1 maps each byte to exactly one character, so nothing is lost in decoding
            // and the output can be searched as text.
            shadowOf(ChannelSocketDevice.opened).outputStreamSink
                .let { String(ByteArray(it.available()).also(it::read), Charsets.ISO_8859_1) }
        }.getOrDefault(""),
    ).toString()

    /**
     * Each poll idles the main looper first so posted work, Compose's included, runs between
     * checks; on timeout the whole semantics tree goes into the error to show what was on screen.
     */
    fun waitFor(timeout: Long = 10_000, condition: () -> Boolean) = try {
        compose.waitUntil(timeout) { ShadowLooper.idleMainLooper(); condition() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("Not seen on screen:\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
    }

    /**
     * Waits until none of the app's sync work is running or due within a minute, so that the sync
     * an action then requests is the one that runs: the app drops a request while one is running.
     */
    fun waitForSyncIdle() = waitFor {
        // Work counts as busy if it is running, or is unfinished and due within 60 s of now.
        val now = System.currentTimeMillis()
        listOf("parking_sync_immediate", "parking_sync_periodic")
            .flatMap { WorkManager.getInstance(app).getWorkInfosForUniqueWork(it).get() }
            .none { it.state == WorkInfo.State.RUNNING || !it.state.isFinished && it.nextScheduleTimeMillis < now + 60_000 }
    }

    /**
     * Matches substrings unless told otherwise, so a label inside a longer text also counts.
     */
    fun waitText(text: String, substring: Boolean = true) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks once without waiting; tests use it after a waitFor has settled the screen.
     */
    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** The clickable node showing exactly [text], else the one whose text contains it. */
    fun button(text: String): SemanticsNodeInteraction =
        if (compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()) {
            compose.onNode(hasText(text) and hasClickAction())
        } else {
            compose.onNode(hasText(text, substring = true) and hasClickAction())
        }

    fun click(text: String) {
        // Waits on the looser substring match, which holds whenever either branch of button can
        // find a node.
        waitFor { compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        button(text).apply { runCatching { performScrollTo() } }.performClick()
        // Waiting for idle lets the click's recomposition finish before the next step looks for
        // nodes.
        compose.waitForIdle()
    }

    /** Replaces what the field labelled [label] holds with [text]. */
    fun type(label: String, text: String) {
        // The label is matched only among nodes that accept text, so a button or heading with the
        // same words is never typed into.
        waitFor { compose.onAllNodes(hasText(label) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Replacing rather than appending lets a test retype a field, as the PIN and code retries
        // do.
        compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
    }

    fun waitToast(text: String) = try {
        // Only the latest toast is read, so a toast replaced by a later one before a poll is
        // missed.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains(text) == true }
    } catch (e: AssertionError) {
        // Re-thrown with the toast actually shown last, which waitFor's screen dump does not
        // include.
        throw AssertionError("Toast \"$text\" not shown; last: ${ShadowToast.getTextOfLatestToast()}", e)
    }

    companion object {
        /**
         * One password for every account, so signIn and the sign-in form need only the email.
         */
        const val PASSWORD = "pass-word1"
    }
}
