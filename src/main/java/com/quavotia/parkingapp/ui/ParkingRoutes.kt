/*
 * Composable destinations for the parking screens. Each gets its own hiltViewModel scoped to its
 * back stack entry. Navigation callbacks become NavController calls: pops for back, and pushes for
 * forward routes such as checkout/{id} and printer.
 */
package com.quavotia.parkingapp.ui

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.SessionUser
import com.quavotia.parkingapp.ui.screens.ActiveParkingScreen
import com.quavotia.parkingapp.ui.screens.CheckInScreen
import com.quavotia.parkingapp.ui.screens.CheckoutScreen
import com.quavotia.parkingapp.ui.screens.DashboardScreen
import com.quavotia.parkingapp.ui.screens.HistoryScreen
import com.quavotia.parkingapp.ui.screens.ReportsScreen
import com.quavotia.parkingapp.ui.viewmodel.PinLockViewModel

@Composable
internal fun dashboardRoute(
    canManage: Boolean,
    authState: AuthUiState,
    currentUser: SessionUser?,
    hasStaff: Boolean,
    navController: NavHostController,
    pinLockViewModel: PinLockViewModel,
) {
    val signedIn = authState as? AuthUiState.SignedIn
    DashboardScreen(
        viewModel = hiltViewModel(),
        canManage = canManage,
        isPlatformAdmin = signedIn?.isPlatformAdmin == true,
        operator = currentUser?.name ?: signedIn?.email.orEmpty(),
        hasStaff = hasStaff,
        onLock = { pinLockViewModel.lock() },
        onNavigate = { route -> navController.navigate(route) },
    )
}

@Composable
internal fun checkInRoute(navController: NavHostController) {
    CheckInScreen(hiltViewModel()) { navController.popBackStack() }
}

@Composable
internal fun activeParkingRoute(navController: NavHostController) {
    ActiveParkingScreen(
        viewModel = hiltViewModel(),
        onNavigateBack = { navController.popBackStack() },
        onNavigateToCheckout = { id -> navController.navigate("checkout/$id") },
    )
}

@Composable
internal fun checkoutRoute(backStackEntry: NavBackStackEntry, navController: NavHostController) {
    // A missing recordId argument becomes "" rather than null, so CheckoutScreen always receives a
    // String. The id arrives through the checkout/$id route pushed by activeParkingRoute.
    CheckoutScreen(backStackEntry.arguments?.getString("recordId").orEmpty(), hiltViewModel()) {
        navController.popBackStack()
    }
}

@Composable
internal fun reportsRoute(navController: NavHostController) {
    ReportsScreen(hiltViewModel()) { navController.popBackStack() }
}

@Composable
internal fun historyRoute(navController: NavHostController) {
    HistoryScreen(
        viewModel = hiltViewModel(),
        onNavigateBack = { navController.popBackStack() },
        onNavigateToPrinter = { navController.navigate("printer") },
    )
}
