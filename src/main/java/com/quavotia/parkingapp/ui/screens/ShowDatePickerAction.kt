/*
 * Click callback that raises the shared flag for showing the date picker.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    showDatePicker.value = true }
}
