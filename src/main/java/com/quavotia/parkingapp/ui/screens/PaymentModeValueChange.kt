package com.quavotia.parkingapp.ui.screens

import kotlin.jvm.functions.Function1

/**
 * Discards every edit, so typed text never changes the mode.
 */
private object PaymentModeValueChange : Function1<String, Unit> {
  override fun invoke(it: String) {}
}
