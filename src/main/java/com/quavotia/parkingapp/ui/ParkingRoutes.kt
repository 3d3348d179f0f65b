package com.quavotia.parkingapp.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.SessionUser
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
}

@Composable
internal fun checkInRoute(navController: NavHostController) {
}

@Composable
internal fun activeParkingRoute(navController: NavHostController) {
}

@Composable
internal fun checkoutRoute(backStackEntry: NavBackStackEntry, navController: NavHostController) {
}

@Composable
internal fun reportsRoute(navController: NavHostController) {
}

@Composable
internal fun historyRoute(navController: NavHostController) {
}
