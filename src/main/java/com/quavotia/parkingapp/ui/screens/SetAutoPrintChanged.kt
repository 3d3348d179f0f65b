/*
 * Switch callback forwarding the new checked value to the view model's auto-print setting.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class SetAutoPrintChanged(private val viewModel: SettingsViewModel) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoPrint(enabled)
    }
}
