/*
 * Click handler that asks the settings view model to clear the chosen printer.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class ClearPrinterClick(private val viewModel: SettingsViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearPrinter()
    }
}
