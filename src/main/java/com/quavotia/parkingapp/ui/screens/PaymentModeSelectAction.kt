/*
 * Item-click callback bound to one mode; it stores that mode in the shared state, then closes the
 * payment menu.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

private class PaymentModeSelectAction(
    private val mode: String,
    private val paymentMode: MutableState<String>,
    private val paymentExpanded: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    paymentMode.value = mode
    paymentExpanded.value = false
  }
}
