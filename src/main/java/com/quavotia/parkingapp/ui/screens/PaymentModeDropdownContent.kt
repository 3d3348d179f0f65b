/*
 * Draws the payment-mode picker inside an exposed dropdown box, with a read-only field showing the
 * current mode and a menu listing PAYMENT_MODES. Both states are MutableStates owned by the
 * caller, so picking an item updates the shown mode and closes the menu in one step.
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
private class PaymentModeDropdownContent(
    private val paymentMode: MutableState<String>,
    private val paymentExpanded: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
    // These delegated locals read and write through to the shared states, so the assignments below
    // reach the caller's state.
    var paymentMode by this.paymentMode
    var paymentExpanded by this.paymentExpanded
    with(scope) {
    OutlinedTextField(
    value = paymentMode,
    onValueChange = {},
    readOnly = true,
    trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
    label = { Text("Payment mode") },
    modifier = Modifier
      .fillMaxWidth()
      .menuAnchor(),
    shape = RoundedCornerShape(10.dp)
  )

  ExposedDropdownMenu(
    expanded = paymentExpanded,
    onDismissRequest = { paymentExpanded = false }
  ) {
    PAYMENT_MODES.forEach { mode ->
      DropdownMenuItem(
        text = { Text(mode) },
        onClick = {
          paymentMode = mode
          paymentExpanded = false
        }
      )
    }
  }
    }
  }
}
