package com.quavotia.parkingapp.data.printing

import com.quavotia.parkingapp.data.BillingModel

/**
 * The parking rate to print on the receipt.
 */
data class RateInfo(
	val billingModel: BillingModel,
	val fixedRate: Double,
	val basePrice: Double,
	val hourlyRate: Double,
)
