/*
 * Click handler that reads the shared form states and passes tier, expiry, payment mode and notes
 * to onGrant in that order.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class GrantSaveClick(
    private val expiryMillis: MutableState<Long?>,
    private val onGrant: Function4<String, Long, String, String?, Unit>,
    private val planTier: MutableState<String>,
    private val paymentMode: MutableState<String>,
    private val notes: MutableState<String>
) : Function0<Unit> {
  override fun invoke() {
    // Nothing is granted until an expiry date has been picked
    val expiry = expiryMillis.value ?: return
    // Empty or whitespace-only notes are sent as null; any other text goes through as typed.
    val trimmedNotes = notes.value.ifBlank { null }
    onGrant(planTier.value, expiry, paymentMode.value, trimmedNotes)
  }
}
