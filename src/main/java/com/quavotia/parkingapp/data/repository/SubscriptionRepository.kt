/*
 * Declares the subscription, tenant and license-key operations, each returning a Result so that
 * failures come back as values instead of exceptions.
 */
package com.quavotia.parkingapp.data.repository

interface SubscriptionRepository {
    suspend fun ensureSubscription(): Result<Unit>
    /**
     * A null DTO inside a successful Result stands apart from a failed Result.
     */
    suspend fun getBillingSubscription(tenantId: String): Result<BillingSubscriptionDto?>
    suspend fun grantSubscription(
        tenantId: String,
        planTier: String,
        currentPeriodEnd: Long,
        paymentMode: String,
        notes: String?,
        grantedBy: String
    ): Result<Unit>
    suspend fun cancelSubscription(tenantId: String): Result<Unit>
    suspend fun listTenants(): Result<List<TenantSummary>>
    suspend fun generateLicenseKey(durationDays: Int, note: String?, createdBy: String): Result<String>
    suspend fun redeemLicenseKey(licenseKey: String): Result<Unit>
    suspend fun listLicenseKeys(): Result<List<LicenseKeySummary>>
}
