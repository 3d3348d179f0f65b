package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CurrencyRupee
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.recordTitle
import com.quavotia.parkingapp.data.vehicleTypeLabel
import com.quavotia.parkingapp.ui.viewmodel.DashboardViewModel
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.map

/** Amount in rupees with two decimals, e.g. 40.0 -> "₹40.00". */
internal fun formatRupees(amount: Double): String = String.format(Locale.US, "₹%.2f", amount)

/**
 * Home screen: today's figures, sync state, quick actions by role and the latest active records.
 * [operator] names who is working (staff name or account email); Lock is offered when staff exist.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    canManage: Boolean,
    isPlatformAdmin: Boolean,
    operator: String,
    hasStaff: Boolean,
    onLock: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val pendingSyncCount = viewModel.pendingSyncCount.collectAsState(initial = 0)
    val conflictCount = viewModel.conflictCount.collectAsState(initial = 0)
    val activeCount = viewModel.activeCount.collectAsState(initial = 0)
    val todayCheckouts = viewModel.todayCheckouts.collectAsState(initial = 0)
    val earnings by viewModel.todayEarnings.collectAsState(initial = 0.0)
    // Newest entries first, so the list shows the latest vehicles in.
    val latestActiveRecords = remember(viewModel) {
        viewModel.activeRecords.map { list -> list.sortedByDescending { it.entryTime } }
    }.collectAsState(initial = emptyList())

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Dashboard", fontWeight = FontWeight.Bold)
                        Text(operator, style = MaterialTheme.typography.bodySmall)
                    }
                },
                actions = {
                    if (hasStaff) TextButton(onClick = onLock) { Text("Lock") }
                }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = { onNavigate("check_in") }) {
                Icon(Icons.Filled.Add, contentDescription = null)
                Text("Check in")
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = DashboardLazyColumnContent(
                pendingSyncCount = pendingSyncCount,
                conflictCount = conflictCount,
                viewModel = viewModel,
                activeCount = activeCount,
                earnings = earnings,
                todayCheckouts = todayCheckouts,
                onNavigateToActiveParking = { onNavigate("active_parking") },
                canManage = canManage,
                onNavigateToPrinter = { onNavigate("printer") },
                onNavigateToHistory = { onNavigate("history") },
                onNavigateToReports = { onNavigate("reports") },
                onNavigateToStaff = { onNavigate("staff") },
                onNavigateToSettings = { onNavigate("settings") },
                isPlatformAdmin = isPlatformAdmin,
                onNavigateToAdmin = { onNavigate("admin") },
                latestActiveRecords = latestActiveRecords,
                onNavigateToCheckout = { id -> onNavigate("checkout/$id") },
            )
        )
    }
}

internal fun SyncWarningContent(
    pendingSyncCount: State<Int>,
    conflictCount: State<Int>,
    viewModel: DashboardViewModel,
): @Composable LazyItemScope.() -> Unit = {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${pendingSyncCount.value} waiting to sync / ${conflictCount.value} conflicts",
                modifier = Modifier.weight(1f)
            )
            TextButton(onClick = { viewModel.syncNow() }) { Text("Sync now") }
        }
    }
}

internal fun SummaryContent(activeCount: State<Int>, earnings: Double): @Composable LazyItemScope.() -> Unit = {
    val colors = MaterialTheme.colorScheme
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Box(modifier = Modifier.weight(1f)) {
            StatCard(
                title = "Parked now",
                value = activeCount.value.toString(),
                icon = Icons.Filled.DirectionsCar,
                accentColor = colors.primary,
                containerColor = colors.primaryContainer.copy(alpha = 0.5f)
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            StatCard(
                title = "Today's collection",
                value = formatRupees(earnings),
                icon = Icons.Filled.CurrencyRupee,
                accentColor = colors.secondary,
                containerColor = colors.secondaryContainer.copy(alpha = 0.5f)
            )
        }
    }
}

internal fun TodayCheckoutsContent(todayCheckouts: State<Int>): @Composable LazyItemScope.() -> Unit = {
    StatCard(
        title = "Checkouts today",
        value = todayCheckouts.value.toString(),
        icon = Icons.Filled.CheckCircle,
        accentColor = MaterialTheme.colorScheme.tertiary,
        containerColor = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.12f)
    )
}

/** Active parking, Printer and History for everyone; Reports, Staff, Settings for managers; Admin for platform admins. */
@OptIn(ExperimentalLayoutApi::class)
internal fun QuickActionsContent(
    onNavigateToActiveParking: () -> Unit,
    canManage: Boolean,
    onNavigateToPrinter: () -> Unit,
    onNavigateToHistory: () -> Unit,
    onNavigateToReports: () -> Unit,
    onNavigateToStaff: () -> Unit,
    onNavigateToSettings: () -> Unit,
    isPlatformAdmin: Boolean,
    onNavigateToAdmin: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onNavigateToActiveParking) { Text("Active parking") }
        OutlinedButton(onClick = onNavigateToPrinter) { Text("Printer") }
        OutlinedButton(onClick = onNavigateToHistory) { Text("History") }
        if (canManage) {
            OutlinedButton(onClick = onNavigateToReports) { Text("Reports") }
            OutlinedButton(onClick = onNavigateToStaff) { Text("Staff") }
            OutlinedButton(onClick = onNavigateToSettings) { Text("Settings") }
        }
        if (isPlatformAdmin) Button(onClick = onNavigateToAdmin) { Text("Admin") }
    }
}

internal fun ActiveParkingContent(onNavigateToActiveParking: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("Active parking", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        TextButton(onClick = onNavigateToActiveParking) { Text("View all") }
    }
}

internal val emptyActiveParkingContent: @Composable LazyItemScope.() -> Unit = {
    Text("No vehicles parked", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** One active record; tapping it opens its checkout. */
@Composable
internal fun RecentParkingItem(record: ParkingRecord, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Text(recordTitle(record), fontWeight = FontWeight.Bold)
            Text(
                "${vehicleTypeLabel(record.vehicleType)} · in ${billTimeFormat.format(Date(record.entryTime))}",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
