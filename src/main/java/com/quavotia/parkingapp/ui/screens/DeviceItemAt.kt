/*
 * Draws the lazy-list entry at index as a DeviceRow wired to onPick.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.quavotia.parkingapp.data.printing.BtPrinterDevice

@Composable
internal fun LazyItemScope.DeviceItemAt(
    items: List<Any?>,
    index: Int,
    onPick: (BtPrinterDevice) -> Unit
) {
    // The element at index must be a BtPrinterDevice, or the cast throws.
    DeviceRow(items[index] as BtPrinterDevice, onPick)
}
