/*
 * Click callback that marks its vehicle type as pending deletion by writing it into the shared
 * nullable state.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState
import com.quavotia.parkingapp.data.VehicleType

private class SetTypeToDelete(
    private val type: VehicleType,
    private val typeToDelete: MutableState<VehicleType?>,
) : () -> Unit {
    override fun invoke() {
        typeToDelete.value = type
    }
}
