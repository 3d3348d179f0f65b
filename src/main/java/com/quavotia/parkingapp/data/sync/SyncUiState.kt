package com.quavotia.parkingapp.data.sync

/**
 * Single UI surface exposing sync progress to the layout.
 *
 * Updated by [SyncEngine.runSync] as a run starts, as errors occur and when it ends.
 */
data class SyncUiState(
    val isSyncing: Boolean = false,
    val pendingCount: Int = 0,
    val conflictCount: Int = 0,
    val lastError: String? = null,
)
