/*
 * No-argument action that asks the AdminViewModel to cancel the subscription and reports the
 * outcome through a CancelResultToast.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import com.quavotia.parkingapp.ui.viewmodel.AdminViewModel

internal class CancelSubscriptionAction(
    private val viewModel: AdminViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelSubscription(CancelResultToast(context))
    }
}
