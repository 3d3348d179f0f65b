/*
 * Fills the plan tier dropdown with one item per entry of PLAN_TIERS. Picking an item stores that
 * tier in planTier and then collapses the menu.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
@Suppress("FunctionName")
internal fun ColumnScope.TierMenuContent(
    planTier: MutableState<String>,
    planExpanded: MutableState<Boolean>,
) {
    // Items appear in PLAN_TIERS order, and an empty list yields an empty menu.
    PLAN_TIERS.forEach { tier ->
        DropdownMenuItem(
            text = { Text(tier) },
            onClick = {
                setPlanTier(planTier, tier)
                setPlanExpanded(planExpanded, false)
            },
        )
    }
}
