/*
 * Holds a tenant's billing subscription and derives lock, grace, trial and days-left values by
 * comparing its timestamps with the clock on every read.
 */
package com.quavotia.parkingapp.data.repository

import java.util.concurrent.TimeUnit

data class BillingSubscriptionDto(
    val tenantId: String,
    val planTier: String,
    val status: String,
    val currentPeriodEnd: Long?,
    val graceUntil: Long?,
    val paymentMode: String?,
    val notes: String?,
    val grantedBy: String?
) {
    /**
     * Locked when cancelled, or once now passes graceUntil, or currentPeriodEnd when there is no
     * grace value.
     */
    val isLocked: Boolean get() =
        status == "CANCELLED" || (getEffectiveDeadline()?.let { System.currentTimeMillis() > it }
            ?: false)

    /**
     * True only while graceUntil is set and still ahead, since otherwise isLocked would hold.
     */
    val isInGrace: Boolean get() =
        !isLocked && currentPeriodEnd != null && System.currentTimeMillis() > currentPeriodEnd

    val isTrial: Boolean get() = status == "TRIAL"

    val daysLeft: Int? get() {
        // Before the period ends this counts to its end; in grace, to the end of grace.
        val deadline = (if (isInGrace) graceUntil else currentPeriodEnd) ?: getEffectiveDeadline() ?: return null
        val msLeft = deadline - System.currentTimeMillis()
        // Partial days round up, so 1.5 days left gives 2; a deadline at or before now gives 0.
        return if (msLeft <= 0) 0 else (msLeft + DAY_MILLIS - 1).div(DAY_MILLIS).toInt()
    }

    private fun getEffectiveDeadline(): Long? = graceUntil ?: currentPeriodEnd

    private companion object {
        val DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
    }
}
