/*
 * Renders a delete icon whose content description names the vehicle type, so screen readers
 * announce which type it removes.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.quavotia.parkingapp.data.VehicleType

private class RemoveIconContent(
    private val type: VehicleType,
) {
    @Composable
    operator fun invoke() {
        Icon(Icons.Default.Delete, "Remove ${type.name}")
    }
}
