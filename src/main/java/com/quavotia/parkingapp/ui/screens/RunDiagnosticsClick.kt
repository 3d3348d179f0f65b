/*
 * Click handler that starts printer diagnostics, giving the view model a callback that shares a
 * report string through a chooser.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class RunDiagnosticsClick(private val viewModel: SettingsViewModel, private val context: Context) : Function0<Unit> {
    override fun invoke() {
        viewModel.runPrinterDiagnostics(ShareDiagnosticsReport(context))
    }
}
