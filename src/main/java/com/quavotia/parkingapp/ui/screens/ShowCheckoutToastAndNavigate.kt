/*
 * Callback that shows a short toast naming the record's vehicle number, then calls onNavigateBack
 * to leave the screen.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast
import com.quavotia.parkingapp.data.ParkingRecord
import kotlin.jvm.internal.Lambda

internal class ShowCheckoutToastAndNavigate(
    private val context: Context,
    private val currentRecord: ParkingRecord,
    private val onNavigateBack: Function0<Unit>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        Toast.makeText(
            context,
            "Checkout recorded for ${currentRecord.vehicleNumber}",
            Toast.LENGTH_SHORT
        ).show()
        // Navigation comes after show(), so the toast is already queued before the screen is left.
        onNavigateBack.invoke()
    }
}
