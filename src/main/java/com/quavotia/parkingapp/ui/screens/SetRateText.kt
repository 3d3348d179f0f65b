/*
 * Callback storing each edited rate text, unparsed, under the vehicle type's code, keeping one
 * entry per code.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.quavotia.parkingapp.data.VehicleType

private class SetRateText(
    private val rateTexts: SnapshotStateMap<String, String>,
    private val type: VehicleType,
) : (String) -> Unit {
    override fun invoke(text: String) {
        rateTexts[type.code] = text
    }
}
