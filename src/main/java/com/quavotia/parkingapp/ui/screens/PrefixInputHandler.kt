package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import java.util.Locale

// Ticket prefix is upper-cased, stripped of whitespace and limited to 6 characters
internal fun prefixInputHandler(prefixState: MutableState<String>): (String) -> Unit = { input ->
    prefixState.value = input.uppercase(Locale.ROOT).filter { !it.isWhitespace() }.take(6)
}
