/*
 * Selects the built-in printer through the view model, then shows a confirmation toast once that
 * call returns, without checking any result.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class UseBuiltInPrinterClick(private val viewModel: SettingsViewModel, private val toast: (String) -> Unit) : Function0<Unit> {
    override fun invoke() {
        viewModel.useBuiltInPrinter()
        toast("Printer set: Built-in printer")
    }
}
