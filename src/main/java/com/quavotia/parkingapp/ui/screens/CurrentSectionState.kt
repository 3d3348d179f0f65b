/*
 * Holds the selected settings section, or null for none, in state that rememberSaveable restores
 * after recreation.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun rememberCurrentSection(): MutableState<SettingsSection?> =
    rememberSaveable { mutableStateOf<SettingsSection?>(null) }
