/*
 * Per-model sync contract: page remote changes after a watermark, push unsynced local items and
 * merge remote ones, with the watermark key defaulting to modelName.
 */
package com.quavotia.parkingapp.data.sync

interface EntitySyncAdapter<T> {
    val modelName: String
    suspend fun watermarkKey(): String = modelName
    suspend fun pull(since: Long): PullPage<T>
    suspend fun push(item: T): PushOutcome
    suspend fun unsyncedLocal(): List<T>
    suspend fun mergeRemote(item: T)
}
