/*
 * Fills a lazy list with the completed parking records. The invoke call gets the rows through
 * historyRecords and registers one item per row with no key. Each item's content type comes from
 * HistoryItemNoContentType, and each row is drawn by a HistoryItemContent called with the item
 * scope and index.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.ui.viewmodel.HistoryViewModel
import java.text.SimpleDateFormat

internal class HistoryListContent(
    private val completedRecords: State<List<ParkingRecord>>,
    private val dateFormatter: SimpleDateFormat,
    private val selectedPrinter: State<BtPrinterDevice?>,
    private val isAttendant: State<Boolean>,
    private val viewModel: HistoryViewModel,
    private val context: Context
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {

        val items = historyRecords(completedRecords)

        val contentType: (Any) -> Any? = HistoryItemNoContentType

        listScope.items(
            count = items.size,
            key = null,
            contentType = HistoryItemContentType(
                contentType = contentType,
                items = items
            ),
            itemContent = { index -> HistoryItemContent(
                items = items,
                dateFormatter = dateFormatter,
                selectedPrinter = selectedPrinter,
                isAttendant = isAttendant,
                viewModel = viewModel,
                context = context
            )(this, index) }
        )
    }
}
