package com.quavotia.parkingapp.data

/**
 * The tenant's owner-managed settings row, shared across devices as TenantSettings. A null field
 * leaves the local value as it is, except [ownerPinHash] and [upiQrText], where null removes it.
 */
data class SharedSettings(
    val tenantId: String,
    val billingModel: String?,
    val vehicleTypesJson: String?,
    val rate2Wheeler: Double?,
    val rate4Wheeler: Double?,
    val rateOther: Double?,
    val basePrice: Double?,
    val hourlyRate: Double?,
    val receiptBusinessName: String?,
    val receiptAddress: String?,
    val ticketPrefix: String?,
    val ticketResetMode: String?,
    val ownerPinHash: String?,
    val upiQrText: String?,
    /** Existing local settings offered on the first bind, not an owner's edit. */
    val isSeed: Boolean = false,
    /** Local edit count when the row was built. */
    val editCount: Long = 0L,
)
