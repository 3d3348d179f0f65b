/*
 * Composable that renders one payment mode's name as plain menu-item text.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class PaymentModeItemLabel(
    private val mode: String
) {
  @Composable
  operator fun invoke() {
     Text(mode) 
  }
}
