/*
 * Emits one menu item for each entry of PAYMENT_MODES inside a column scope, and picking one
 * stores it in the shared mode state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PaymentModeMenuItems(
    private val paymentMode: MutableState<String>,
    private val paymentExpanded: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    PAYMENT_MODES.forEach { mode ->
    DropdownMenuItem(
      text = { Text(mode) },
      onClick = {
        paymentMode.value = mode
        paymentExpanded.value = false
      }
    )
  }
  }
}
