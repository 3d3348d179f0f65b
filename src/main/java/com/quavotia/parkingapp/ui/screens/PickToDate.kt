/*
 * Callable with no arguments that opens pickDate on the current range's to date and sends the
 * chosen date to ToDateSetter.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import androidx.compose.runtime.State
import com.quavotia.parkingapp.ui.viewmodel.ReportRange
import com.quavotia.parkingapp.ui.viewmodel.ReportsViewModel

internal class PickToDate(
    private val viewModel: ReportsViewModel,
    private val rangeState: State<ReportRange>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = pickDate(
        context,
        currentRange(rangeState).to,
        currentRange(rangeState).from,
        ToDateSetter(viewModel),
    )
}
