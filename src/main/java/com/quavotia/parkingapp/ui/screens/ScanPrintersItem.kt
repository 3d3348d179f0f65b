/*
 * Lazy-list item showing an 8dp gap and then a full-width outlined button with 10dp rounded
 * corners; tapping calls the view model's scanForNewDevices, and ScanButtonLabel supplies the
 * button content.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

@Composable
internal fun LazyItemScope.ScanPrintersItem(
    isScanning: State<Boolean>,
    viewModel: SettingsViewModel
) {
    // Spacer keeps 8dp between the button and whatever comes before it in this item.
    Spacer(Modifier.height(8.dp))
    // enabled is the inverse of isScanning, so taps are ignored until the scanning flag returns to
    // false.
    OutlinedButton(
        onClick = ScanForNewDevicesAction(viewModel),
        modifier = Modifier.fillMaxWidth(),
        enabled = !isScanning.value,
        shape = RoundedCornerShape(10.dp)
    ) {
        ScanButtonLabel(isScanning)
    }
}
