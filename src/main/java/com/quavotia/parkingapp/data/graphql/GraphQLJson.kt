/*
 * Converts values between the app's forms and AppSync's GraphQL JSON. Millisecond times become
 * AWSTimestamp seconds or fixed-format AWSDateTime strings, which parse back to null on bad input.
 * Responses are unwrapped and checked for conditional-write rejection. toIso8601 builds a new
 * SimpleDateFormat on every call, so threads never share a formatter instance.
 */
package com.quavotia.parkingapp.data.graphql

import com.amplifyframework.api.graphql.GraphQLResponse
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.OffsetDateTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/** Null when the key is missing or JSON null (optString would give "" or "null"). */
fun JSONObject.optNullableString(key: String): String? = if (isNull(key)) null else optString(key)

/** Epoch milliseconds to an AWSTimestamp (seconds). */
fun Long.toAwsTimestamp(): Long = this / 1000L

/**
 * Null passes straight through. Integer division drops the sub-second part: 1_700_000_123_456 ms
 * becomes 1_700_000_123 s. Converting back therefore gives 1_700_000_123_000, which loses the 456
 * ms.
 */
fun Long?.toAwsTimestampOrNull(): Long? = this?.toAwsTimestamp()

/**
 * Epoch milliseconds to an AWSDateTime in AppSync's fixed format (UTC, always with milliseconds),
 * so that key conditions comparing the strings keep time order.
 */
fun Long.toIso8601(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(this))

/** An AWSDateTime (with or without fraction, Z or offset) as epoch ms; null if missing or unparsable. */
fun JSONObject.optIso8601Millis(key: String): Long? =
    optNullableString(key)?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() }

/**
 * The response data holds the operation key: this takes that level off. Null when the operation
 * answered null (or not an object); the data itself when the key is absent.
 */
fun JsonObject.unwrapOperation(name: String): JsonObject? =
    if (!has(name)) this else get(name).takeIf { it.isJsonObject }?.asJsonObject

/** True when an error is AppSync's DynamoDB conditional-check failure (existing key or stale version). */
fun GraphQLResponse<*>.isConditionalCheckFailure(): Boolean = errors.any { error ->
    error.extensions?.get("errorType")?.toString()?.contains("ConditionalCheckFailed") == true ||
        error.message.contains("conditional request failed", ignoreCase = true)
}
