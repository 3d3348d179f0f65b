/*
 * Callback that writes "UPI" into the shared payment-mode state, which CheckoutAction reads when
 * checkout is triggered.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SetUpiPaymentMode(
    private val selectedPaymentMode: MutableState<String>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        selectedPaymentMode.value = "UPI"
    }
}
