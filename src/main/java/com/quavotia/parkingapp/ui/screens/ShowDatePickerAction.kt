package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

/**
 * Only ever sets the flag to true and never clears it.
 */
private class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    showDatePicker.value = true }
}
