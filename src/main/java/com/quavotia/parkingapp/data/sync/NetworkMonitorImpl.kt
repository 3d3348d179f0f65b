package com.quavotia.parkingapp.data.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class NetworkMonitorImpl @Inject constructor(
    @ApplicationContext context: Context
) : NetworkMonitor {

    /**
     * Starts offline until a callback reports a network.
     */
    private val _isOnline = MutableStateFlow(false)
    override val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    init {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // If no ConnectivityManager is available, no callback is registered and the state stays
        // false.
        connectivityManager?.registerNetworkCallback(
            request,
            object : ConnectivityManager.NetworkCallback() {
                // The networks that count as online: the state stays online while any one of them
                // remains, so the loss of Wi-Fi after cellular came up does not report offline.
                private val onlineNetworks = mutableSetOf<Network>()

                override fun onAvailable(network: Network) {
                    onlineNetworks += network
                    _isOnline.value = true
                }

                override fun onLost(network: Network) {
                    onlineNetworks -= network
                    _isOnline.value = onlineNetworks.isNotEmpty()
                }

                // Only validated networks count as online, so a connected network that has not
                // passed validation no longer counts.
                override fun onCapabilitiesChanged(
                    network: Network,
                    capabilities: NetworkCapabilities
                ) {
                    val hasValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    if (hasValidated) onlineNetworks += network else onlineNetworks -= network
                    _isOnline.value = onlineNetworks.isNotEmpty()
                }
            }
        )
    }
}
