/*
 * Callback that stores each edited base text, unvalidated, under the vehicle type's code,
 * replacing any earlier entry.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.quavotia.parkingapp.data.VehicleType

private class SetBaseText(
    private val baseTexts: SnapshotStateMap<String, String>,
    private val type: VehicleType,
) : (String) -> Unit {
    override fun invoke(text: String) {
        baseTexts[type.code] = text
    }
}
