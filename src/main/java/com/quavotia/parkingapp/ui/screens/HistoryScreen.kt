package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.data.recordTitle
import com.quavotia.parkingapp.data.vehicleTypeLabel
import com.quavotia.parkingapp.ui.viewmodel.HistoryViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/** Completed records with receipt reprint; attendants see their last few receipts only. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(viewModel: HistoryViewModel, onNavigateBack: () -> Unit, onNavigateToPrinter: () -> Unit) {
    val context = LocalContext.current
    val completedRecords = viewModel.completedRecords.collectAsState(initial = emptyList())
    val selectedPrinter = viewModel.selectedPrinter.collectAsState()
    val isAttendant = viewModel.isAttendant.collectAsState()
    val dateFormatter = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("History") },
                navigationIcon = { BackButton(onNavigateBack) }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (selectedPrinter.value == null) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("No printer selected", modifier = Modifier.weight(1f))
                    TextButton(onClick = onNavigateToPrinter) { Text("Printer") }
                }
            }
            if (isAttendant.value) {
                Text(
                    "Showing your last ${HistoryViewModel.ATTENDANT_VISIBLE} receipts",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (completedRecords.value.isEmpty()) {
                Text("No completed records", modifier = Modifier.padding(16.dp))
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = HistoryListContent(completedRecords, dateFormatter, selectedPrinter, isAttendant, viewModel, context)
            )
        }
    }
}

internal fun historyRecords(completedRecords: State<List<ParkingRecord>>): List<ParkingRecord> = completedRecords.value

/** Body of one history card; reprint is allowed with a printer and, for attendants, reprints left. */
internal fun HistoryRecordContent(
    record: ParkingRecord,
    durationStr: String,
    exitTimeStr: String,
    selectedPrinter: State<BtPrinterDevice?>,
    isAttendant: State<Boolean>,
    viewModel: HistoryViewModel,
    context: Context,
): @Composable ColumnScope.() -> Unit = {
    val reprintsLeft = HistoryViewModel.reprintsLeft(record)
    val canReprint = selectedPrinter.value != null && (!isAttendant.value || reprintsLeft > 0)
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(recordTitle(record), fontWeight = FontWeight.Bold)
            Text(vehicleTypeLabel(record.vehicleType), style = MaterialTheme.typography.bodySmall)
            Text("Exit: $exitTimeStr · $durationStr", style = MaterialTheme.typography.bodySmall)
            Text("${formatRupees(record.calculatedAmount ?: 0.0)} · ${record.paymentMode ?: "CASH"}")
            if (isAttendant.value) {
                Text(
                    "$reprintsLeft of ${HistoryViewModel.MAX_ATTENDANT_REPRINTS} reprints left",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        IconButton(
            onClick = { viewModel.reprintReceipt(record) { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() } },
            enabled = canReprint
        ) { ReprintIconContent(canReprint)() }
    }
}
