/*
 * Click handler that starts a test print, handing the toast callback to the view model's
 * testPrint.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class TestPrintClick(private val viewModel: SettingsViewModel, private val toast: (String) -> Unit) : Function0<Unit> {
    override fun invoke() {
        viewModel.testPrint(toast)
    }
}
