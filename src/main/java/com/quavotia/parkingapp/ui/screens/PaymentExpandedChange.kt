/*
 * Callback that copies the requested expanded flag straight into the shared payment-menu state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PaymentExpandedChange(
    private val paymentExpanded: MutableState<Boolean>
) : Function1<Boolean, Unit> {
  override fun invoke(expanded: Boolean) {
    paymentExpanded.value = expanded }
}
