package com.quavotia.parkingapp.data.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Background job that performs the sync via [SyncEngine].
 *
 * Returns [Result.retry] when the sync fails so WorkManager runs it again.
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val syncEngine: SyncEngine
) : CoroutineWorker(appContext, workerParams) {

    /**
     * A false result maps to retry, so WorkManager reschedules this work with its backoff; only a
     * true result ends it.
     */
    override suspend fun doWork(): Result =
        if (syncEngine.runSync()) Result.success() else Result.retry()
}
