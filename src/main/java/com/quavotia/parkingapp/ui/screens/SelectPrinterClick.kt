/*
 * Click handler for choosing a printer that bundles the launchers, context, view model, toast and
 * picker-visibility flag and hands them to onSelectPrinterClicked on each click.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

/**
 * Both launchers are ManagedActivityResultLauncher instances, which come from
 * rememberLauncherForActivityResult, so an instance belongs to the composition that registered
 * them.
 */
internal class SelectPrinterClick(
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val context: Context,
    private val viewModel: SettingsViewModel,
    private val enableBluetoothLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val toast: (String) -> Unit,
    private val showPickerState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        onSelectPrinterClicked(
            permissionLauncher,
            context,
            viewModel,
            enableBluetoothLauncher,
            toast,
            showPickerState,
        )
    }
}
