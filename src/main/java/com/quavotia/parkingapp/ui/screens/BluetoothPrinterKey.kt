/*
 * Keys a device by its mac with a "b-" prefix, distinct from "d-" keys.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.data.printing.BtPrinterDevice

internal object BluetoothPrinterKey : (BtPrinterDevice) -> String {
    override fun invoke(item: BtPrinterDevice): String = "b-${item.mac}"
}
