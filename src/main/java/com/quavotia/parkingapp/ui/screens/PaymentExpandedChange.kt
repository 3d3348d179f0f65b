package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

/**
 * Stores whichever expanded value it receives, true or false.
 */
private class PaymentExpandedChange(
    private val paymentExpanded: MutableState<Boolean>
) : Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    paymentExpanded.value = it }
}
