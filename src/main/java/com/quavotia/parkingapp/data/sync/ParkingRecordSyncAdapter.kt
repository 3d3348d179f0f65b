package com.quavotia.parkingapp.data.sync

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.graphql.optNullableString
import com.quavotia.parkingapp.data.graphql.toAwsTimestamp
import com.quavotia.parkingapp.data.graphql.toAwsTimestampOrNull

import org.json.JSONObject

/**
 * Keys must match the GraphQL input field names. Null values stay in the map as entries, and
 * timestamps go through the AWS timestamp helpers.
 */
internal fun ParkingRecord.toGraphQLInput(): Map<String, Any?> = mapOf(
    "tenantId" to tenantId,
    "recordId" to id,
    "locationId" to locationId,
    "operatorUserId" to operatorUserId,
    "deviceId" to deviceId,
    "vehicleNumber" to vehicleNumber,
    "vehicleType" to vehicleType,
    "entryTime" to entryTime.toAwsTimestamp(),
    "exitTime" to exitTime.toAwsTimestampOrNull(),
    "calculatedAmount" to calculatedAmount,
    "status" to status,
    "paymentMode" to paymentMode,
    "version" to version,
    "overrideFlag" to overrideFlag,
    "overrideReason" to overrideReason,
    "voidedFlag" to voidedFlag,
    "voidedBy" to voidedBy,
    "voidedReason" to voidedReason,
    "entryPhotoRef" to entryPhotoRef,
    "exitPhotoRef" to exitPhotoRef,
    "passId" to passId,
    "ticketNo" to ticketNo,
    "reprintCount" to reprintCount,
    "lastReprintAt" to lastReprintAt.toAwsTimestampOrNull(),
    "lastReprintBy" to lastReprintBy
)

/**
 * Required fields use get* and throw JSONException if they are absent. Optional ones fall back to
 * null, false or 0.
 */
internal fun JSONObject.toParkingRecord(): ParkingRecord {
    // The remote version serves as both the current and the base version of the synced record.
    val version = getInt("version")
    // The record came from the server, so it is marked SYNCED rather than pending.
    return ParkingRecord(
        id = getString("recordId"),
        tenantId = getString("tenantId"),
        locationId = getString("locationId"),
        operatorUserId = getString("operatorUserId"),
        deviceId = optNullableString("deviceId"),
        vehicleNumber = getString("vehicleNumber"),
        vehicleType = getString("vehicleType"),
        entryTime = getLong("entryTime") * 1_000L,
        exitTime = if (isNull("exitTime")) null else getLong("exitTime") * 1_000L,
        calculatedAmount = if (isNull("calculatedAmount")) null else getDouble("calculatedAmount"),
        status = getString("status"),
        paymentMode = optNullableString("paymentMode"),
        syncStatus = "SYNCED",
        version = version,
        baseVersion = version,
        overrideFlag = optBoolean("overrideFlag", false),
        overrideReason = optNullableString("overrideReason"),
        voidedFlag = optBoolean("voidedFlag", false),
        voidedBy = optNullableString("voidedBy"),
        voidedReason = optNullableString("voidedReason"),
        entryPhotoRef = optNullableString("entryPhotoRef"),
        exitPhotoRef = optNullableString("exitPhotoRef"),
        passId = optNullableString("passId"),
        ticketNo = optNullableString("ticketNo"),
        reprintCount = optInt("reprintCount", 0),
        lastReprintAt = if (isNull("lastReprintAt")) null else getLong("lastReprintAt") * 1_000L,
        lastReprintBy = optNullableString("lastReprintBy")
    )
}
