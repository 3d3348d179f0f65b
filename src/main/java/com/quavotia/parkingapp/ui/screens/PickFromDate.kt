/*
 * Callable with no arguments that opens pickDate on the current range's from date and sends the
 * chosen date to FromDateSetter.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import androidx.compose.runtime.State
import com.quavotia.parkingapp.ui.viewmodel.ReportRange
import com.quavotia.parkingapp.ui.viewmodel.ReportsViewModel

internal class PickFromDate(
    private val viewModel: ReportsViewModel,
    private val rangeState: State<ReportRange>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = pickDate(
        context,
        currentRange(rangeState).from,
        null,
        FromDateSetter(viewModel),
    )
}
