/*
 * Value-change callback that does nothing, so text edits have no effect.
 */
package com.quavotia.parkingapp.ui.screens


internal object PaymentModeValueChange : Function1<String, Unit> {
  override fun invoke(text: String) {}
}
