/*
 * Builds a no-argument callback that asks CheckoutViewModel to check out the current record by id
 * with the selected payment mode. It hands the view model a ShowCheckoutToastAndNavigate callback.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.ui.viewmodel.CheckoutViewModel
import kotlin.jvm.internal.Lambda

internal class CheckoutAction(
    private val viewModel: CheckoutViewModel,
    private val currentRecord: ParkingRecord,
    private val selectedPaymentMode: MutableState<String>,
    private val context: Context,
    private val onNavigateBack: Function0<Unit>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // The payment mode is read when invoke runs, not when the action is built, so any later
        // selection still applies.
        viewModel.checkout(
            currentRecord.id,
            selectedPaymentMode.value,
            ShowCheckoutToastAndNavigate(context, currentRecord, onNavigateBack)
        )
    }
}
