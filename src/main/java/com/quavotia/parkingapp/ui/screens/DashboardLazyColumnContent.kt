/*
 * Supplies the dashboard list's items as a function object applied to a LazyListScope. Invoking it
 * appends an optional sync warning, then the summary, today's checkouts, quick actions and the
 * active-parking header. It ends with either an empty placeholder or recent active records. State
 * values are read during invocation, so the item set reflects counts and records at the moment the
 * list content is built.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.ui.viewmodel.DashboardViewModel

// Builds the items of the dashboard's LazyColumn.
internal class DashboardLazyColumnContent(
    private val pendingSyncCount: State<Int>,
    private val conflictCount: State<Int>,
    private val viewModel: DashboardViewModel,
    private val activeCount: State<Int>,
    private val earnings: Double,
    private val todayCheckouts: State<Int>,
    private val onNavigateToActiveParking: () -> Unit,
    private val canManage: Boolean,
    private val onNavigateToPrinter: () -> Unit,
    private val onNavigateToHistory: () -> Unit,
    private val onNavigateToReports: () -> Unit,
    private val onNavigateToStaff: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val isPlatformAdmin: Boolean,
    private val onNavigateToAdmin: () -> Unit,
    private val latestActiveRecords: State<List<ParkingRecord>>,
    private val onNavigateToCheckout: (String) -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        with(listScope) {
            // The warning appears when either count is positive; for example, 0 pending and 2
            // conflicts still show it.
            if (pendingSyncCount.value > 0 || conflictCount.value > 0) {
                item(content = SyncWarningContent(pendingSyncCount, conflictCount, viewModel))
            }
            // Earnings is a plain Double rather than State, so its value is fixed when this object
            // is constructed.
            item(content = SummaryContent(activeCount, earnings))
            item(content = TodayCheckoutsContent(todayCheckouts))
            item(
                content = QuickActionsContent(
                    onNavigateToActiveParking = onNavigateToActiveParking,
                    canManage = canManage,
                    onNavigateToPrinter = onNavigateToPrinter,
                    onNavigateToHistory = onNavigateToHistory,
                    onNavigateToReports = onNavigateToReports,
                    onNavigateToStaff = onNavigateToStaff,
                    onNavigateToSettings = onNavigateToSettings,
                    isPlatformAdmin = isPlatformAdmin,
                    onNavigateToAdmin = onNavigateToAdmin,
                )
            )
            item(content = ActiveParkingContent(onNavigateToActiveParking))

            // An empty list yields one placeholder item instead of zero rows.
            if (latestActiveRecords.value.isEmpty()) {
                item(content = emptyActiveParkingContent)
            } else {
                // Shows at most the four latest active records.
                val latest = latestActiveRecords.value.take(4)
                val onCheckout = onNavigateToCheckout
                // With a null key, rows are keyed by position, so removing or reordering records
                // shifts which row keeps which item state.
                items(latest.size, key = null) { idx ->
                    val record = latest[idx]
                    // Each row's checkout action passes that row's record id to the navigation
                    // callback.
                    RecentParkingItem(record, { onCheckout(record.id) })
                }
            }
        }
    }
}
