/*
 * Queues the sync worker with WorkManager in two forms: a periodic job every 15 minutes and a
 * one-time job on request. Neither job runs until the device has a network connection. Each form
 * is enqueued under its own unique name with a keep policy, so repeated calls do not stack
 * duplicate requests.
 */
package com.quavotia.parkingapp.data.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncSchedulerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
) : SyncScheduler {

    /**
     * Both requests share these constraints, so WorkManager defers the worker until a connected
     * network is available.
     */
    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    override fun schedulePeriodic() {
        // Fifteen minutes is WorkManager's minimum periodic interval.
        val req = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,   // an already-scheduled request is kept
            req,
        )
    }

    override fun requestImmediateSync() {
        val req = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(constraints)
            .build()
        // KEEP leaves an unfinished immediate request in place and drops the new one, so quick
        // repeated requests collapse into one run.
        WorkManager.getInstance(context).enqueueUniqueWork(
            IMMEDIATE_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            req,
        )
    }

    companion object {
        /**
         * Work is tracked under these names, so renaming them would leave existing queued work
         * running alongside the new requests.
         */
        private const val PERIODIC_WORK_NAME = "parking_sync_periodic"
        private const val IMMEDIATE_WORK_NAME = "parking_sync_immediate"
    }
}
