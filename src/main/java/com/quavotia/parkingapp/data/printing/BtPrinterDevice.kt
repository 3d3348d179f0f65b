/*
 * Holds a Bluetooth printer's display name with its MAC address.
 */
package com.quavotia.parkingapp.data.printing

data class BtPrinterDevice(val name: String, val mac: String)
