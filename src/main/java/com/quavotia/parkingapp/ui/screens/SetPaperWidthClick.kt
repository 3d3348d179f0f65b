/*
 * Click handler bound to one paper width in millimetres, fixed at construction, saved on click.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

internal class SetPaperWidthClick(private val viewModel: SettingsViewModel, private val mm: Int) : Function0<Unit> {
    override fun invoke() {
        viewModel.setPaperWidth(mm)
    }
}
