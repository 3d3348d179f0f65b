package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

// Next ticket number keeps only digits, at most 6 of them
internal fun nextTextInputHandler(nextTextState: MutableState<String>): (String) -> Unit = { input ->
    nextTextState.value = input.filter { it.isDigit() }.take(6)
}
