/*
 * Text-change callback that writes each edit into the shared notes state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class NotesChange(
    private val notes: MutableState<String>
) : Function1<String, Unit> {
  override fun invoke(text: String) {
    notes.value = text }
}
