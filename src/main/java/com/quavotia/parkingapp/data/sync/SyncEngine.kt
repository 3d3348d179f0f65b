package com.quavotia.parkingapp.data.sync

import kotlinx.coroutines.flow.StateFlow

/**
 * Reconciles local data with the remote backend.
 *
 * Behavior per tick, for each entity adapter:
 *  1. Push every unsynced local row.
 *  2. Pull remote rows newer than the stored watermark and merge them.
 *  3. Advance the watermark to the newest value reported by each page.
 */
interface SyncEngine {
    /** Current sync progress and last error, for the UI. */
    val uiState: StateFlow<SyncUiState>

    /**
     * Runs one reconciliation. Returns false if any push failed retryably or an adapter threw;
     * returns true immediately if another run is already in progress.
     */
    suspend fun runSync(): Boolean
}
