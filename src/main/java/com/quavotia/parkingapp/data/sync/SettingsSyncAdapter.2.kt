package com.quavotia.parkingapp.data.sync

import com.quavotia.parkingapp.data.SharedSettings
import com.quavotia.parkingapp.data.graphql.optNullableString
import org.json.JSONArray
import org.json.JSONObject

/**
 * Compared as a set, so order and duplicate codes don't matter.
 */
private val DEFAULT_TYPE_CODES = setOf("2-WHEELER", "4-WHEELER", "OTHER")

// Returns true if the backend object carries none of the customized fields, i.e. it is the seeded
// factory default. The rate columns are not checked here; only the nullable/customizable fields
// are used as the "factory" signal.
internal fun JSONObject.isFactoryDefault(): Boolean {
    // Unparseable JSON or an entry without "code" yields null here, and null type codes still
    // count as factory default below.
    val typeCodes = optNullableString("vehicleTypesJson")
        ?.let { raw ->
            runCatching {
                val arr = JSONArray(raw)
                (0 until arr.length()).map { arr.getJSONObject(it).getString("code") }.toSet()
            }.getOrNull()
        }
    // A missing prefix or business name is treated as its seeded value, so null and "KT-" both
    // pass.
    return optNullableString("ownerPinHash") == null &&
        optNullableString("upiQrText") == null &&
        (optNullableString("ticketPrefix") ?: "KT-") == "KT-" &&
        (optNullableString("receiptBusinessName") ?: "KT Parking") == "KT Parking" &&
        optNullableString("receiptAddress").isNullOrBlank() &&
        (typeCodes == null || typeCodes == DEFAULT_TYPE_CODES)
}

/**
 * isNull is true for both a missing key and JSON null, so either maps to null rather than
 * optDouble's NaN.
 */
private fun JSONObject.optNullableDouble(key: String): Double? =
    if (isNull(key)) null else optDouble(key)

// Maps a backend settings JSON object into SharedSettings.
internal fun JSONObject.toSharedSettings(): SharedSettings = SharedSettings(
    tenantId = getString("tenantId"),
    billingModel = optNullableString("billingModel"),
    vehicleTypesJson = optNullableString("vehicleTypesJson"),
    rate2Wheeler = optNullableDouble("rate2Wheeler"),
    rate4Wheeler = optNullableDouble("rate4Wheeler"),
    rateOther = optNullableDouble("rateOther"),
    basePrice = optNullableDouble("basePrice"),
    hourlyRate = optNullableDouble("hourlyRate"),
    receiptBusinessName = optNullableString("receiptBusinessName"),
    receiptAddress = optNullableString("receiptAddress"),
    ticketPrefix = optNullableString("ticketPrefix"),
    ticketResetMode = optNullableString("ticketResetMode"),
    ownerPinHash = optNullableString("ownerPinHash"),
    upiQrText = optNullableString("upiQrText"),
)
