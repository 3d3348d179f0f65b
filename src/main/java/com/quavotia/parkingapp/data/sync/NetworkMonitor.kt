/*
 * Exposes the device's current online state as an observable StateFlow.
 */
package com.quavotia.parkingapp.data.sync

import kotlinx.coroutines.flow.StateFlow

interface NetworkMonitor {
    val isOnline: StateFlow<Boolean>
}
