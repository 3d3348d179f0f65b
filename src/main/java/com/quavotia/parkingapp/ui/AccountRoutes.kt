package com.quavotia.parkingapp.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionViewModel

@Composable
internal fun authRoute(authViewModel: AuthViewModel, authState: AuthUiState, navController: NavHostController) {
}

@Composable
internal fun staffRoute(navController: NavHostController) {
}

@Composable
internal fun adminRoute(navController: NavHostController) {
}

@Composable
internal fun subscriptionLockedRoute(
    authViewModel: AuthViewModel,
    subscriptionViewModel: SubscriptionViewModel,
    subscriptionState: SubscriptionUiState,
    navController: NavHostController,
) {
}
