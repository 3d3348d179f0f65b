package com.quavotia.parkingapp.ui.viewmodel

import com.quavotia.parkingapp.data.repository.BillingSubscriptionDto

/**
 * UI-facing interpretation of the subscription.
 *
 *  - Locked: the subscription does not allow operating; the subscription may be absent.
 *  - Warning: still allowed to operate, but a warning applies.
 *  - Ok: active subscription.
 *  - NotApplicable: no subscription applies.
 */
sealed class SubscriptionUiState {
    object Loading : SubscriptionUiState()
    object NotApplicable : SubscriptionUiState()
    /**
     * Locked may have no subscription at all, while Warning and Ok always carry one.
     */
    data class Locked(val subscription: BillingSubscriptionDto?) : SubscriptionUiState()
    data class Warning(val subscription: BillingSubscriptionDto) : SubscriptionUiState()
    data class Ok(val subscription: BillingSubscriptionDto) : SubscriptionUiState()
}
