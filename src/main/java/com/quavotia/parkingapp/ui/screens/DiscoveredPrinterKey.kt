/*
 * Keys a device by its mac with a "d-" prefix, distinct from "b-" keys.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.data.printing.BtPrinterDevice

internal object DiscoveredPrinterKey : (BtPrinterDevice) -> String {
    override fun invoke(item: BtPrinterDevice): String = "d-${item.mac}"
}
