/*
 * Switch callback forwarding the new checked value to the view model's print-preview setting.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class SetPrintPreviewChanged(private val viewModel: SettingsViewModel) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setPrintPreview(enabled)
    }
}
