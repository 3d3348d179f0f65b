package com.quavotia.parkingapp.data.sync

/** Schedules the background sync worker. */
interface SyncScheduler {
    /**
     * Repeated calls keep one existing schedule instead of adding another.
     */
    fun schedulePeriodic()
    fun requestImmediateSync()
}
