package com.quavotia.parkingapp.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionViewModel

@Composable
internal fun printerRoute(navController: NavHostController) {
}

@Composable
internal fun settingsRoute(
    authViewModel: AuthViewModel,
    subscriptionViewModel: SubscriptionViewModel,
    subscriptionState: SubscriptionUiState,
    navController: NavHostController,
) {
}
