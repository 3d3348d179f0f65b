/*
 * Draws the plan-tier picker inside an exposed dropdown box, with a read-only field showing the
 * current tier and a menu listing PLAN_TIERS. The tier and the expanded flag are caller-owned
 * MutableStates, so a pick updates the shown tier and closes the menu together.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
private class PlanTierDropdownContent(
    private val planTier: MutableState<String>,
    private val planExpanded: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
    // These delegates write through to the shared states, so the caller sees each change.
    var planTier by this.planTier
    var planExpanded by this.planExpanded
    with(scope) {
    OutlinedTextField(
    value = planTier,
    onValueChange = {},
    readOnly = true,
    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
    label = { Text("Plan tier") },
    modifier = Modifier
      .fillMaxWidth()
      .menuAnchor(),
    shape = RoundedCornerShape(10.dp)
  )

  ExposedDropdownMenu(
    expanded = planExpanded,
    onDismissRequest = { planExpanded = false }
  ) {
    PLAN_TIERS.forEach { tier ->
      DropdownMenuItem(
        text = { Text(tier) },
        onClick = {
          planTier = tier
          planExpanded = false
        }
      )
    }
  }
    }
  }
}
