/*
 * Dismiss callback that closes the payment menu by clearing its shared expanded flag.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PaymentMenuDismissAction(
    private val paymentExpanded: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    paymentExpanded.value = false }
}
