/*
 * Validates the typed rate texts of every vehicle type and, only when all parse, passes the
 * updated list to the view model and confirms with a toast. Fixed mode reads rateTexts; hourly
 * mode needs both baseTexts and hourlyTexts, all keyed by type code.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class SaveRates(
    private val viewModel: SettingsViewModel,
    private val isFixed: Boolean,
    private val context: Context,
    private val vehicleTypes: State<List<VehicleType>>,
    private val rateTexts: SnapshotStateMap<String, String>,
    private val baseTexts: SnapshotStateMap<String, String>,
    private val hourlyTexts: SnapshotStateMap<String, String>,
) : () -> Unit {
    override fun invoke() {
        // A null entry marks a type whose input is not a non-negative number
        val updatedTypes = vehicleTypes.value.map { type ->
            if (isFixed) {
                // A missing key, unparsable text or negative value yields null, e.g. "-2" or
                // "abc", while "0" is accepted.
                rateTexts[type.code]?.toDoubleOrNull()?.takeIf { it >= 0 }?.let { fixedRate ->
                    type.copy(rate = fixedRate)
                }
            } else {
                val base = baseTexts[type.code]?.toDoubleOrNull()?.takeIf { it >= 0 }
                val hourly = hourlyTexts[type.code]?.toDoubleOrNull()?.takeIf { it >= 0 }
                // Both fields must be valid; one bad field nulls the whole type.
                if (base != null && hourly != null) {
                    type.copy(basePrice = base, hourlyRate = hourly)
                } else {
                    null
                }
            }
        }
        // All-or-nothing: any null aborts before the view model is touched, so nothing partial is
        // saved.
        if (updatedTypes.any { it == null }) {
            Toast.makeText(
                context,
                "Invalid number inputs.",
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        viewModel.updateVehicleTypes(updatedTypes.filterNotNull())
        Toast.makeText(
            context,
            "${if (isFixed) "Fixed" else "Hourly"} rates saved successfully!",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
