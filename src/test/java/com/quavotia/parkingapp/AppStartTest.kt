/*
 * Boots the whole app under Robolectric and waits until some text node contains "Sign in". It then
 * prints every text node on that first screen. Compose work posted to the main looper runs only
 * when the test drives the looper, so each wait check idles it first.
 */
package com.quavotia.parkingapp

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ApplicationProvider
import net.nyx.printerservice.PrinterService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import standin.BackendStandIn

/**
 * The start (README): the backend stand-in on this machine, the built-in printer's stand-in
 * service, then MainActivity under Robolectric; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * An empty rule, because the activity is built by Robolectric, not by the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun startsOnTheSignInScreen() {
        // Any failure from BackendStandIn.start is swallowed, so the test goes on to the UI either
        // way.
        runCatching { BackendStandIn.start() }
        // Registered before the activity is built, so it is in place when MainActivity starts.
        PrinterService.register(ApplicationProvider.getApplicationContext())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // Gives up after 10 000 ms; each poll drains the main looper, then searches all text
        // nodes.
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            compose.onAllNodes(texts).fetchSemanticsNodes().any { "Sign in" in it.config[SemanticsProperties.Text].joinToString() }
        }
        // Each node's text list is joined by spaces, and nodes by newlines.
        val screen = compose.onAllNodes(texts).fetchSemanticsNodes()
            .joinToString("\n") { node -> node.config[SemanticsProperties.Text].joinToString(" ") }
        println("First screen:\n$screen")
        // Compose's UI dispatcher has a callback posted here, which Robolectric would drop (JobTest.close).
        ShadowLooper.idleMainLooper()
    }
}
