/*
 * Destinations for the printer and settings screens. Settings receives the shared auth and
 * subscription view models from the caller and passes license redemption straight to
 * SubscriptionViewModel as a method reference.
 */
package com.quavotia.parkingapp.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import com.quavotia.parkingapp.ui.screens.PrinterScreen
import com.quavotia.parkingapp.ui.screens.SettingsScreen
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionViewModel

@Composable
internal fun printerRoute(navController: NavHostController) {
    PrinterScreen(onNavigateBack = { navController.popBackStack() })
}

@Composable
internal fun settingsRoute(
    authViewModel: AuthViewModel,
    subscriptionViewModel: SubscriptionViewModel,
    subscriptionState: SubscriptionUiState,
    navController: NavHostController,
) {
    // authState is passed as the State object from collectAsState, not as its value, so
    // SettingsScreen reads it itself and recomposes when it changes.
    SettingsScreen(
        authViewModel = authViewModel,
        authState = authViewModel.authState.collectAsState(),
        subscriptionState = subscriptionState,
        onRedeemLicenseKey = subscriptionViewModel::redeemLicenseKey,
        onNavigateBack = { navController.popBackStack() },
        // Signing out turns the auth state, and MainAppNavigation then shows "auth" on a cleared stack.
        onSignOut = {},
    )
}
