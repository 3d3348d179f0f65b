/*
 * Provides a close-icon button that runs the supplied callback on click, plus one-line setters
 * that write into a Compose MutableState for the cancel-confirm flag, the chosen plan tier and the
 * plan dropdown's expanded state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// ----- Helpers ----------------------------------------------------------------------------------

@Composable
@Suppress("FunctionName")
internal fun AdminScreenBackButton(onNavigateBack: () -> Unit) = IconButton(onClick = onNavigateBack) {
    // Accessibility services announce this button as "Back", even though it shows a close icon.
    Icon(Icons.Default.Close, contentDescription = "Back")
}

internal fun setShowConfirm(show: MutableState<Boolean>, value: Boolean) {
    show.value = value
}

internal fun setPlanTier(value: MutableState<String>, tier: String) {
    value.value = tier
}

internal fun setPlanExpanded(value: MutableState<Boolean>, expanded: Boolean) {
    value.value = expanded
}
