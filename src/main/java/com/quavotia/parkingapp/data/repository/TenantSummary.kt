/*
 * Holds a tenant's identifier, display name, plan tier and subscription status as plain strings.
 */
package com.quavotia.parkingapp.data.repository

data class TenantSummary(
    val tenantId: String,
    val name: String,
    val planTier: String,
    val subscriptionStatus: String
)
