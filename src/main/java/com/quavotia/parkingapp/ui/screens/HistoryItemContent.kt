/*
 * Draws one row of the history list as a full-width rounded card. The invoke call takes the record
 * at the given index and formats its exit time and stay length. It then passes these, along with
 * the printer, role, view model and context, to HistoryRecordContent, which supplies the card
 * body.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.ui.viewmodel.HistoryViewModel
import java.text.SimpleDateFormat
import java.util.Date

internal class HistoryItemContent(
    private val items: List<ParkingRecord>,
    private val dateFormatter: SimpleDateFormat,
    private val selectedPrinter: State<BtPrinterDevice?>,
    private val isAttendant: State<Boolean>,
    private val viewModel: HistoryViewModel,
    private val context: Context
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // The index comes from the count the list was given, so it must fall within items.
        val record = items[index]

        // Empty when the record has no exit time.
        val exitTimeStr = record.exitTime?.let { dateFormatter.format(Date(it)) } ?: ""

        // Duration is exit minus entry in milliseconds; for example, 5,400,000 ms gives 1 whole
        // hour and (90 % 60) 30 minutes, shown as "1h 30m".
        val durationMs = (record.exitTime ?: 0L) - record.entryTime
        val hours = durationMs / (1000 * 60 * 60)
        val minutes = (durationMs / (1000 * 60)) % 60
        val durationStr = "${hours}h ${minutes}m"

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            content = HistoryRecordContent(
                record = record,
                durationStr = durationStr,
                exitTimeStr = exitTimeStr,
                selectedPrinter = selectedPrinter,
                isAttendant = isAttendant,
                viewModel = viewModel,
                context = context
            )
        )
    }
}
