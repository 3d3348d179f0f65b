/*
 * Sets up the process at startup. Hilt fills the two injected fields, and WorkManager takes its
 * configuration from this class so that workers are built by Hilt's factory. onCreate configures
 * Amplify before it schedules the periodic sync.
 */
package com.quavotia.parkingapp

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.quavotia.parkingapp.data.graphql.AmplifySetup
import com.quavotia.parkingapp.data.sync.SyncScheduler
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class ParkingApp : Hilt_ParkingApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    @Inject lateinit var syncScheduler: SyncScheduler

    /** WorkManager builds SyncWorker through Hilt's worker factory. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        // Hilt injects the lateinit fields during this call, so reading them before it throws.
        super.onCreate()
        AmplifySetup.configure(this)
        syncScheduler.schedulePeriodic()
    }
}
