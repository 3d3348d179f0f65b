/*
 * Fills the scan button inside a Row: while isScanning is true it shows a 16dp spinner, an 8dp gap
 * and "Scanning...", otherwise a prompt to scan for new printers.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ScanButtonLabel(isScanning: State<Boolean>) {
    // Reading State.value here subscribes this composable, so it recomposes whenever the scanning
    // flag flips.
    if (isScanning.value) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Scanning...")
    } else {
        Text("Scan for new printers")
    }
}
