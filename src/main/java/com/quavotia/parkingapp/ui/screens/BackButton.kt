package com.quavotia.parkingapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Back IconButton that calls [onNavigateBack] when clicked.
 */
@Composable
public fun BackButton(onNavigateBack: () -> Unit): Unit =
    IconButton(onClick = onNavigateBack, content = { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") })
