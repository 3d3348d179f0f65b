/*
 * Button label that reads "Select Printer" while no printer is selected and "Change" once one is,
 * in bold.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.quavotia.parkingapp.data.printing.BtPrinterDevice

/**
 * The RowScope receiver lets an instance stand in where row-scoped button content is expected.
 */
internal class SelectPrinterButtonLabel(private val selectedPrinterState: State<BtPrinterDevice?>) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (readSelectedPrinter(selectedPrinterState) == null) "Select Printer" else "Change",
            fontWeight = FontWeight.Bold,
        )
    }
}
