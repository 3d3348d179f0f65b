/*
 * Callback that writes each edited hourly text, raw and unvalidated, under the vehicle type's
 * code, overwriting the earlier entry.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.quavotia.parkingapp.data.VehicleType

private class SetHourlyText(
    private val hourlyTexts: SnapshotStateMap<String, String>,
    private val type: VehicleType,
) : (String) -> Unit {
    override fun invoke(text: String) {
        hourlyTexts[type.code] = text
    }
}
