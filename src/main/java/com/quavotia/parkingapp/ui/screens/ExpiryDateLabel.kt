/*
 * Shows the expiry label for a row, reading a shared nullable millisecond state so that the text
 * recomposes whenever that state changes.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import java.util.Date

internal class ExpiryDateLabel(
    private val expiryMillis: MutableState<Long?>
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    val millis by expiryMillis
    // A null value falls back to the prompt text.
    val label = millis?.let { "Expires: ${displayDateFormat.format(Date(it))}" }
    ?: "Pick expiry date"
    Text(label)
  }
}
