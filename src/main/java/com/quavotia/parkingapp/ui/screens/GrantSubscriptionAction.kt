package com.quavotia.parkingapp.ui.screens

import android.content.Context
import com.quavotia.parkingapp.ui.viewmodel.AdminViewModel

internal class GrantSubscriptionAction(
    private val viewModel: AdminViewModel,
    private val context: Context,
) : (String, Long, String, String?) -> Unit {
    /**
     * The parameter order is fixed by the function type: tier, period end (epoch ms), payment mode,
     * notes. Null notes are passed through, and the result appears as a short Toast.
     */
    override fun invoke(
        planTier: String,
        currentPeriodEnd: Long,
        paymentMode: String,
        notes: String?,
    ) {
        viewModel.grantOrExtendSubscription(
            planTier = planTier,
            currentPeriodEnd = currentPeriodEnd,
            paymentMode = paymentMode,
            notes = notes,
            onResult = GrantResultToast(context),
        )
    }
}
