/*
 * Builds the printer picker's lazy list content: a paired section, a scan control, then a
 * discovered section, with every device row sharing one pick callback.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

/**
 * Returns a builder lambda for a LazyListScope rather than emitting items itself; the device lists
 * are read afresh whenever it runs.
 */
internal fun PrinterPickerDialogList(
    bondedState: State<List<BtPrinterDevice>>,
    onPick: (BtPrinterDevice) -> Unit,
    isScanningState: State<Boolean>,
    viewModel: SettingsViewModel,
    discoveredState: State<List<BtPrinterDevice>>,
): LazyListScope.() -> Unit = {
    item { PrinterPickerSectionHeader(text = "Paired printers") }
    if (pickerBondedDevices(bondedState).isEmpty()) {
        // The paired header is always emitted; this hint stands in for an empty paired list.
        item { PrinterPickerEmptyMessage("No paired printers found. Pair your printer in Android Settings, then reopen this list.") }
    }
    items(
        items = pickerBondedDevices(bondedState),
        key = BluetoothPrinterKey,
    ) { device ->
        DeviceRow(
            device = device,
            onPick = onPick,
        )
    }

    item { ScanPrintersItem(isScanningState, viewModel) }
    if (pickerDiscoveredDevices(discoveredState).isNotEmpty()) {
        // Unlike the paired header, this one appears only when discovery has found devices.
        item { PrinterPickerSectionHeader(text = "Available to pair") }
    }
    items(
        items = pickerDiscoveredDevices(discoveredState),
        key = DiscoveredPrinterKey,
    ) { device ->
        DeviceRow(
            device = device,
            onPick = onPick,
        )
    }
}
