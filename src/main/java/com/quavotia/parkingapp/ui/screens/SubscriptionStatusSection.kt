/*
 * Sums up the subscription for any SubscriptionUiState. It shows a status line chosen per state,
 * then the plan, the period end and the days left when the state carries a subscription. Loading
 * and NotApplicable carry none, so they show only their status text.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState
import java.util.Date

/** The tenant's plan and where its subscription stands, for every subscription state. */
@Composable
internal fun SubscriptionStatusSection(state: SubscriptionUiState) {
    // The else branch covers the states without a subscription, so sub is null for Loading and
    // NotApplicable.
    val sub = when (state) {
        is SubscriptionUiState.Locked -> state.subscription
        is SubscriptionUiState.Warning -> state.subscription
        is SubscriptionUiState.Ok -> state.subscription
        else -> null
    }
    // This when has no else, so a state added to SubscriptionUiState stops it compiling until a
    // status text is chosen for it.
    val status = when (state) {
        SubscriptionUiState.Loading -> "Checking..."
        SubscriptionUiState.NotApplicable -> "Not applicable to this account"
        is SubscriptionUiState.Locked -> "Locked - no active subscription"
        is SubscriptionUiState.Warning -> if (state.subscription.isInGrace) "Expired - in grace period" else "Ending soon"
        is SubscriptionUiState.Ok -> "Active"
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Subscription", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(status, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
        if (sub != null) {
            // A trial appends a marker to the tier, e.g. tier "X" on trial reads "Plan: X
            // (trial)".
            Text("Plan: ${sub.planTier}${if (sub.isTrial) " (trial)" else ""}", style = MaterialTheme.typography.bodyMedium)
            sub.currentPeriodEnd?.let { end ->
                Text("Period ends: ${displayDateFormat.format(Date(end))}", style = MaterialTheme.typography.bodyMedium)
            }
            // Days left show for Warning and Ok only, never for Locked. Only 1 drops the plural s:
            // 1 gives "1 day left", 0 gives "0 days left".
            if (state !is SubscriptionUiState.Locked) sub.daysLeft?.let { days ->
                Text("$days day${if (days == 1) "" else "s"} left", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
