/*
 * Lists the parked vehicles. A query held in local state chooses between the view model's
 * active-records flow and its search flow, and the chosen flow is collected into a list. The
 * LazyColumn renders a search field, then a placeholder when the list is empty, then one row per
 * record that opens checkout with the record's id.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.ui.viewmodel.ActiveParkingViewModel
import kotlinx.coroutines.flow.map

/** Vehicles parked now, searchable by vehicle number; a row opens its checkout. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActiveParkingScreen(
    viewModel: ActiveParkingViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToCheckout: (String) -> Unit,
) {
    var query by remember { mutableStateOf("") }
    // The search covers every record, so only the ones still parked are kept here.
    val records by remember(query) {
        // remember(query) builds a new flow only when the query text changes, and the first
        // collection starts from an empty list. A blank query such as "  " shows all active
        // records. " KA01 " searches for "KA01".
        if (query.isBlank()) viewModel.activeRecords
        else viewModel.search(query.trim()).map { list -> list.filter { it.status == "ACTIVE" } }
    }.collectAsState(initial = emptyList())

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Active parking") },
                navigationIcon = { BackButton(onNavigateBack) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Search vehicle number") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The placeholder is added only for an empty list, and the items call then adds
            // nothing, so the two never show together.
            if (records.isEmpty()) item(content = emptyActiveParkingContent)
            // Rows are keyed by record id so they keep their identity as the list changes.
            // LazyColumn throws on duplicate keys, so ids must be unique within the list.
            items(records, key = { it.id }) { record ->
                RecentParkingItem(record) { onNavigateToCheckout(record.id) }
            }
        }
    }
}
