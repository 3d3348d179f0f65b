/*
 * Builds one comma-separated row per parking record: id, vehicle number, type, entry and exit
 * times, amount and payment mode.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.data.ParkingRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object CsvRowFormatter : (ParkingRecord) -> CharSequence {

    override fun invoke(record: ParkingRecord): CharSequence {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val entry = formatter.format(Date(record.entryTime))
        // A null exit time leaves an empty field, so each row still has seven columns.
        val exit = record.exitTime?.let { formatter.format(Date(it)) } ?: ""

        return "${record.id},${record.vehicleNumber},${record.vehicleType},$entry,$exit,${record.calculatedAmount},${record.paymentMode}"
    }
}
