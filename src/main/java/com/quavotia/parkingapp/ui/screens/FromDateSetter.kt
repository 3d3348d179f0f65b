package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.ui.viewmodel.ReportsViewModel
import java.time.LocalDate

internal class FromDateSetter(private val viewModel: ReportsViewModel) : (LocalDate) -> Unit {
    /**
     * Hands the picked date to the view model's start-date setter as it is.
     */
    override fun invoke(date: LocalDate) = viewModel.setFromDate(date)
}
