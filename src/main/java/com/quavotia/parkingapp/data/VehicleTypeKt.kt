@file:JvmName("VehicleTypeKt")

package com.quavotia.parkingapp.data

import java.util.Locale

/** Fallback label for a code with no configured name: "E-RICKSHAW" → "E-Rickshaw". */
fun vehicleTypeLabel(code: String): String =
    code.lowercase().split("-").joinToString("-") { word ->
        word.replaceFirstChar { it.titlecase(Locale.ROOT) }
    }
