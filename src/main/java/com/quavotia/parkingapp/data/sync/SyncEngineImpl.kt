/*
 * Runs one reconciliation at a time over every injected entity adapter. For each adapter it pushes
 * the unsynced local rows, then pages in remote changes starting from a watermark kept in
 * preferences. Progress and the most recent error message go to a state flow. If one adapter fails
 * or throws, the run returns false, but the later adapters still run.
 */
package com.quavotia.parkingapp.data.sync

import com.quavotia.parkingapp.data.PreferencesManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class SyncEngineImpl @Inject constructor(
    private val adapters: Set<@JvmSuppressWildcards EntitySyncAdapter<*>>,
    private val prefs: PreferencesManager,
) : SyncEngine {

    private val mutex = Mutex()
    private val _uiState = MutableStateFlow(SyncUiState())
    override val uiState = _uiState.asStateFlow()

    override suspend fun runSync(): Boolean {
        // A call made while another run holds the lock does no work and reports true.
        if (mutex.isLocked) return true  // Debounce — another tick is in flight
        mutex.withLock {
            // Clearing lastError at the start means the UI shows only errors from this run, and
            // each later error replaces the one before it.
            _uiState.value = _uiState.value.copy(isSyncing = true, lastError = null)
            var allOk = true

            for (adapter in adapters) {
                try {
                    // syncAdapter comes first so it still runs after an earlier adapter failed;
                    // with allOk first, && would short-circuit and skip it.
                    allOk = syncAdapter(adapter) && allOk
                } catch (e: Exception) {
                    // Rows merged and watermarks saved before the throw stay saved.
                    _uiState.value = _uiState.value.copy(lastError = e.message)
                    allOk = false
                }
            }

            _uiState.value = _uiState.value.copy(isSyncing = false)
            return allOk
        }
    }

    /**
     * Pushes unsynced local rows, then pulls at most [MAX_PULL_PAGES] remote pages.
     * Returns false if any push failed retryably.
     */
    private suspend fun <T> syncAdapter(adapter: EntitySyncAdapter<T>): Boolean {
        var ok = true
        for (local in adapter.unsyncedLocal()) {
            when (val outcome = adapter.push(local)) {
                PushOutcome.Pushed -> Unit
                is PushOutcome.RetryableFailure -> {
                    ok = false
                    _uiState.value = _uiState.value.copy(
                        lastError = outcome.error.message
                    )
                }
                PushOutcome.Conflict -> {
                    // Not counted as a failure; nothing is done here.
                }
            }
        }

        val key = adapter.watermarkKey()
        var watermark = prefs.lastPulledAt(key)
        var pages = 0

        while (pages < MAX_PULL_PAGES) {
            val page = adapter.pull(watermark)
            for (remote in page.items) adapter.mergeRemote(remote)
            // Stopping when the watermark does not advance prevents endless pulls of the same
            // page.
            if (page.newWatermark <= watermark) break   // no progress — stop
            watermark = page.newWatermark
            // The watermark is saved after each page, so after a failure the next run resumes from
            // the last completed page.
            prefs.setLastPulledAt(key, watermark)
            if (!page.hasMore) break
            // Only pages with more to follow are counted, so the loop ends after 100 of them even
            // though remote data remains; the next run continues from the saved watermark.
            pages++
        }
        return ok
    }

    private companion object {
        const val MAX_PULL_PAGES = 100
    }
}
