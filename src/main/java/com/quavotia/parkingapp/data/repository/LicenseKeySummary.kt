/*
 * Display data for one license key, including who redeemed it, if anyone.
 */
package com.quavotia.parkingapp.data.repository

data class LicenseKeySummary(
    val licenseKey: String,
    val status: String,
    val durationDays: Int,
    val note: String?,
    val redeemedByEmail: String?,
    val createdAt: String?
)
