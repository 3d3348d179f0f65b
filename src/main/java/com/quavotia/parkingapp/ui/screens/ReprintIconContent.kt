/*
 * Print icon for reprinting a receipt, tinted with the theme's primary colour when reprinting is
 * allowed and its outline colour otherwise.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal class ReprintIconContent(
    private val canReprint: Boolean
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.Print,
            contentDescription = "Reprint receipt",
            tint = if (canReprint) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
        )
    }
}
