/*
 * Shows why the account is locked and offers the ways out: redeeming a license key, checking the
 * subscription again, calling support or signing out. Plan, status and dates come only from a
 * Locked state passed in by the caller. Any other state shows the no-subscription text instead.
 * The typed key and the last redeem message live in remembered local state. The view models act on
 * the buttons, and their results reach this screen through the state it is given, not through
 * return values.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionViewModel
import java.util.Date

/**
 * Read-only lock screen: only a redeemed key or a refreshed subscription unlocks, and the
 * navigation effects then leave this screen on their own.
 */
@Composable
fun SubscriptionLockedScreen(
    authViewModel: AuthViewModel,
    subscriptionViewModel: SubscriptionViewModel,
    subscriptionState: SubscriptionUiState,
) {
    val context = LocalContext.current
    val authState by authViewModel.authState.collectAsState()
    // Any state other than Locked gives null here, so the screen falls back to the no-subscription
    // wording instead of failing.
    val subscription = (subscriptionState as? SubscriptionUiState.Locked)?.subscription
    // remember keeps the typed key across recompositions, but it starts empty again whenever the
    // screen leaves composition and returns.
    var licenseKey by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Only an exact "CANCELLED" status picks the cancelled heading; every other status, and a
        // null subscription, reads as expired.
        Text(
            if (subscription?.status == "CANCELLED") "Subscription cancelled" else "Subscription expired",
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold
        )
        (authState as? AuthUiState.SignedIn)?.let { Text("Signed in as ${it.email}") }
        if (subscription == null) {
            Text("No active subscription was found for this account.")
        } else {
            Text("Plan: ${subscription.planTier}")
            Text("Status: ${subscription.status}")
            // A cancelled subscription can lock the app before its period or grace is over.
            val now = System.currentTimeMillis()
            // Both date lines are judged against the same now, so an end still in the future reads
            // "Period ends" and a past one "Expired"; a null end shows no line.
            subscription.currentPeriodEnd?.let {
                Text("${if (it > now) "Period ends" else "Expired"}: ${displayDateFormat.format(Date(it))}")
            }
            // Grace is shown on its own, so both lines can appear together, e.g. a period that has
            // ended while grace is still running.
            subscription.graceUntil?.let {
                Text("${if (it > now) "Grace ends" else "Grace ended"}: ${displayDateFormat.format(Date(it))}")
            }
        }
        Text("Call ${SubscriptionViewModel.SUPPORT_PHONE} for a license key, then enter it below.")
        // ACTION_DIAL only opens the dialer with the number filled in and leaves placing the call
        // to the user.
        TextButton(onClick = {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${SubscriptionViewModel.SUPPORT_PHONE}")))
        }) { Text("Call support") }
        // Editing the key clears any earlier message, so an old error never stays under a changed
        // key.
        OutlinedTextField(
            value = licenseKey,
            onValueChange = { licenseKey = it; message = null },
            label = { Text("License key") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Whatever message the redeem callback hands back is drawn in the error colour; a null
        // message shows nothing.
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The key is trimmed before redeeming. The callback's first argument is ignored, and its
        // message replaces the shown one whatever the outcome.
        Button(
            onClick = { subscriptionViewModel.redeemLicenseKey(licenseKey.trim()) { _, msg -> message = msg } },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Activate") }
        // Only asks the view model to refresh; any change in state reaches this screen through the
        // subscriptionState argument.
        OutlinedButton(onClick = { subscriptionViewModel.refresh() }, modifier = Modifier.fillMaxWidth()) {
            Text("Check again")
        }
        TextButton(onClick = { authViewModel.signOut() }) { Text("Sign out") }
    }
}
