/*
 * Draws the bold save-button label, worded for fixed or hourly rates by the constructor flag.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class SaveButtonLabel(
    private val isFixed: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (isFixed) "Save Fixed Rates" else "Save Hourly Rates",
            fontWeight = FontWeight.Bold,
        )
    }
}
