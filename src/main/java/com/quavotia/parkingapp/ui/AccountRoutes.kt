/*
 * Composable destinations for the account screens. Each one hands its screen a view model and a
 * back action that pops the stack. The auth and subscription routes take view models and state
 * from the caller so that these are shared. Staff and admin get fresh hiltViewModel instances
 * scoped to their back stack entry.
 */
package com.quavotia.parkingapp.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.ui.screens.AdminScreen
import com.quavotia.parkingapp.ui.screens.AuthScreen
import com.quavotia.parkingapp.ui.screens.StaffScreen
import com.quavotia.parkingapp.ui.screens.SubscriptionLockedScreen
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionViewModel

@Composable
internal fun authRoute(authViewModel: AuthViewModel, authState: AuthUiState, navController: NavHostController) {
    // Signed in -> dashboard, with auth removed so Back can't return to the form.
    LaunchedEffect(authState) {
        // The effect is keyed on authState, so it reruns on every state change and any later
        // SignedIn also navigates. launchSingleTop stops a second dashboard from being pushed when
        // one is already on top.
        if (authState is AuthUiState.SignedIn) {
            navController.navigate("dashboard") {
                popUpTo("auth") { inclusive = true }
                launchSingleTop = true
            }
        }
    }
    AuthScreen(authViewModel, authState)
}

@Composable
internal fun staffRoute(navController: NavHostController) {
    StaffScreen(hiltViewModel()) { navController.popBackStack() }
}

@Composable
internal fun adminRoute(navController: NavHostController) {
    AdminScreen(hiltViewModel(), onNavigateBack = { navController.popBackStack() })
}

@Composable
internal fun subscriptionLockedRoute(
    authViewModel: AuthViewModel,
    subscriptionViewModel: SubscriptionViewModel,
    subscriptionState: SubscriptionUiState,
    navController: NavHostController,
) {
    // The navigation effects in MainAppNavigation leave this route once unlocked or signed out.
    SubscriptionLockedScreen(authViewModel, subscriptionViewModel, subscriptionState)
}
