package com.quavotia.parkingapp.ui.screens

import android.content.Context
import com.quavotia.parkingapp.ui.viewmodel.AdminViewModel

internal class GrantSubscriptionAction(
    private val viewModel: AdminViewModel,
    private val context: Context,
) : (String, Long, String, String?) -> Unit {
    /**
     * The parameter order is fixed by the function type: tier, duration, payment mode, reference.
     * A null reference is passed through, and the result appears as a short Toast.
     */
    override fun invoke(
        planTier: String,
        duration: Long,
        paymentMode: String,
        reference: String?,
    ) {
        viewModel.grantOrExtendSubscription(
            planTier = planTier,
            durationValue = duration,
            paymentMode = paymentMode,
            paidReference = reference,
            onResult = GrantResultToast(context),
        )
    }
}
