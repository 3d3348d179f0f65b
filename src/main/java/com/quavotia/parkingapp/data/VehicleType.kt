package com.quavotia.parkingapp.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * A vehicle category a tenant bills, with its own [rate], [basePrice] and
 * [hourlyRate].
 */
data class VehicleType(
    val code: String,
    val name: String,
    val rate: Double,
    val basePrice: Double,
    val hourlyRate: Double,
) {
    companion object {
        /** Derive an upper-case, hyphen-separated code from a display name: "E-Rickshaw" → "E-RICKSHAW". */
        fun codeFor(name: String): String =
            name.trim().uppercase().replace(Regex("\\s+"), "-")

        fun toJson(types: List<VehicleType>): String {
            val arr = JSONArray()
            types.forEach {
                arr.put(
                    JSONObject()
                        .put("code", it.code)
                        .put("name", it.name)
                        .put("rate", it.rate)
                        .put("basePrice", it.basePrice)
                        .put("hourlyRate", it.hourlyRate)
                )
            }
            // Every field is always written, so output from here reads back through fromJson
            // without needing the defaults.
            return arr.toString()
        }

        /** Per-type prices fall back to the given defaults when the JSON omits them. */
        @Throws(JSONException::class)
        fun fromJson(json: String, defaultBase: Double, defaultHourly: Double): List<VehicleType> {
            // Throws JSONException on malformed input or when an entry lacks code, name or rate;
            // only the two prices are optional.
            val arr = JSONArray(json)
            return List(arr.length()) { i ->
                val o = arr.getJSONObject(i)
                // A missing or non-numeric price takes the given default instead of throwing.
                VehicleType(
                    code = o.getString("code"),
                    name = o.getString("name"),
                    rate = o.getDouble("rate"),
                    basePrice = o.optDouble("basePrice", defaultBase),
                    hourlyRate = o.optDouble("hourlyRate", defaultHourly),
                )
            }
        }
    }
}

/** Fallback label for a code with no configured name: "E-RICKSHAW" → "E-Rickshaw". */
fun vehicleTypeLabel(code: String): String =
    code.lowercase().split("-").joinToString("-") { word ->
        word.replaceFirstChar { it.titlecase(Locale.ROOT) }
    }
