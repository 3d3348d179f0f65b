/*
 * One pulled page: its items, the watermark to resume from, and whether more pages follow.
 */
package com.quavotia.parkingapp.data.sync

data class PullPage<T>(
    val items: List<T>,
    val newWatermark: Long,
    val hasMore: Boolean
)
