/*
 * Click handler that calls scanForNewDevices on the given SettingsViewModel each time it is
 * invoked.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class ScanForNewDevicesAction(
    private val viewModel: SettingsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.scanForNewDevices()
    }
}
