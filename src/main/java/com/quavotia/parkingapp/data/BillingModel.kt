package com.quavotia.parkingapp.data

/**
 * Defines how the system calculates the final amount for a parked vehicle.
 */
enum class BillingModel {
    FIXED,
    HOURLY
}
