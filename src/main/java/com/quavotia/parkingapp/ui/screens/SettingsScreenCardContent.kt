/*
 * Renders the body of a settings card that lists every vehicle type and lets the user edit its
 * rates, either one fixed amount per type or a first-hour base plus an extra-hour rate, depending
 * on isFixed. All state it touches comes in through the constructor: the type list, three text
 * maps keyed by type code, and two MutableStates that mark a pending deletion or request the
 * add-type dialog. Typing writes raw strings straight into the maps. The save button's click
 * handler is built by SaveRates from the view model, context, type list and all three maps.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

/**
 * Card body, invoked with the card's ColumnScope. The state it reads and
 * writes is owned by the caller, so edits persist across recompositions.
 */
internal class SettingsScreenCardContent(
    private val isFixed: Boolean,
    private val vehicleTypes: State<List<VehicleType>>,
    private val rateTexts: SnapshotStateMap<String, String>,
    private val typeToDelete: MutableState<VehicleType?>,
    private val baseTexts: SnapshotStateMap<String, String>,
    private val hourlyTexts: SnapshotStateMap<String, String>,
    private val showAddTypeDialog: MutableState<Boolean>,
    private val viewModel: SettingsViewModel,
    private val context: Context
) {
    /**
     * Reads vehicleTypes.value and the map entries during composition, so any change to them
     * recomposes this body.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The title, the hint text and the layout of every type row below all switch on the
            // same isFixed flag.
            Text(
                if (isFixed) "Vehicle Types & Fixed Rates (INR)" else "Vehicle Types & Hourly Rates (INR)",
                style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold
            )
            Text(
                if (isFixed) "These appear on the check-in screen. Add types like 3-Wheeler, Bus or Truck."
                else "Base price covers the 1st hour; per-hour rate is charged for each extra hour.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // One block per vehicle type, in list order; an empty list draws no rows, leaving only
            // the add and save buttons.
            for (type in vehicleTypes.value) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon is picked by the type's code and is decorative, since the name
                        // is shown as text beside it.
                        Icon(
                            vehicleTypeIcon(type.code), contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                        // weight(1f) gives the name all leftover width, which keeps the rate field
                        // and delete button packed at the row's right end.
                        Text(
                            type.name,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // Fixed mode puts its single rate field on the name row at 110 dp; hourly
                        // mode adds a second row of two fields instead.
                        if (isFixed) {
                            // A type with no map entry shows an empty field, and each edit stores
                            // the raw text under the type code without parsing, so typing "4" then
                            // "0" leaves "40" in rateTexts.
                            RateField(
                                value = rateTexts[type.code] ?: "",
                                onChange = { rateTexts[type.code] = it },
                                label = "₹",
                                modifier = Modifier.width(110.dp)
                            )
                        }
                        // The click only records which type is pending deletion; nothing is
                        // removed here. With a single type, size > 1 is false and the button stays
                        // disabled.
                        IconButton(
                            onClick = { typeToDelete.value = type },
                            enabled = vehicleTypes.value.size > 1  // keep at least one type
                        ) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove ${type.name}")
                        }
                    }
                    // The hourly row splits its width evenly between the base and extra-hour
                    // fields, both keyed by the same type code.
                    if (!isFixed) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Holds the first-hour price text for this type in baseTexts, stored
                            // unparsed like the fixed rate.
                            RateField(
                                value = baseTexts[type.code] ?: "",
                                onChange = { baseTexts[type.code] = it },
                                label = "1st hour ₹",
                                modifier = Modifier.weight(1f)
                            )
                            // Holds the per-extra-hour price text in hourlyTexts; a missing entry
                            // also displays as empty.
                            RateField(
                                value = hourlyTexts[type.code] ?: "",
                                onChange = { hourlyTexts[type.code] = it },
                                label = "Extra hour ₹",
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
            // Only raises the showAddTypeDialog flag; the new type is not created in this code.
            OutlinedButton(
                onClick = { showAddTypeDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
                Text("Add vehicle type")
            }
            // SaveRates checks every field and refuses the whole save on one bad number.
            Button(
                onClick = SaveRates(viewModel, isFixed, context, vehicleTypes, rateTexts, baseTexts, hourlyTexts),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) { with(SaveButtonLabel(isFixed)) { invoke() } }
        }
    }
}
