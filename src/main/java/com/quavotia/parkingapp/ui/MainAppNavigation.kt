package com.quavotia.parkingapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.ui.screens.PinLockScreen
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.PinLockViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionViewModel

/**
 * Routes a non-manager may never stay on. The manager-only effect in MainAppNavigation bounces
 * any route listed here to the dashboard, so a new manager-only screen must be added to this set.
 */
private val MANAGER_ONLY_ROUTES = setOf("reports", "settings", "staff", "admin")

@Composable
fun MainAppNavigation() {
    val navController = rememberNavController()
    val authViewModel: AuthViewModel = hiltViewModel()
    val authState by authViewModel.authState.collectAsState()

    // Subscription state drives the read-only lock screen and the warning banner.
    val subscriptionViewModel: SubscriptionViewModel = hiltViewModel()
    val subscriptionState by subscriptionViewModel.subscriptionState.collectAsState()

    // Logged-out -> always go to auth, clearing everything behind it.
    LaunchedEffect(authState) {
        if (authState !is AuthUiState.SignedIn) {
            // Skipping the navigate when already on auth keeps repeated non-signed-in states from
            // rebuilding the auth screen.
            val current = navController.currentDestination?.route
            if (current != "auth") {
                navController.navigate("auth") {
                    // Clearing the whole back stack means Back cannot return to a screen reached
                    // while signed in.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    }

    // Subscription lapsed -> go to the read-only lock screen. The lock screen
    // itself is exempt, so this can't loop. Re-evaluate whenever the
    // subscription state OR the destination changes.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // Keying on currentRoute as well re-checks every navigation, so any later route is redirected
    // while the subscription stays locked.
    LaunchedEffect(subscriptionState, currentRoute) {
        val locked = subscriptionState is SubscriptionUiState.Locked
        // A null route means the graph has no destination yet. Auth is exempt so the sign-in
        // screen always stays reachable when locked.
        if (locked && currentRoute != null &&
            currentRoute != "subscription_locked" && currentRoute != "auth"
        ) {
            // The back stack is cleared so Back cannot leave the lock screen.
            navController.navigate("subscription_locked") {
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        } else if (!locked && currentRoute == "subscription_locked" &&
            subscriptionState !is SubscriptionUiState.Loading && authState is AuthUiState.SignedIn
        ) {
            // No longer locked while signed in -> leave the lock screen (a sign-out goes to auth).
            navController.navigate("dashboard") {
                // Loading is excluded above, so a transient reload does not bounce the user off
                // the lock screen before the real state arrives.
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // Staff PIN gate: state for the lock overlay and the current staff user.
    val pinLockViewModel: PinLockViewModel = hiltViewModel()
    val needsUnlock by pinLockViewModel.needsUnlock.collectAsState()
    val hasStaff by pinLockViewModel.hasStaff.collectAsState()
    val currentUser by pinLockViewModel.currentUser.collectAsState()
    // With no current user, staff configured gives false and no staff gives true.
    val canManage = currentUser?.canManage ?: !hasStaff   // no staff configured -> full access

    // If a non-manager lands on a manager-only route, bounce to dashboard.
    LaunchedEffect(canManage, currentRoute) {
        // A null route is never in the set, so nothing happens before the first destination
        // exists.
        if (!canManage && currentRoute in MANAGER_ONLY_ROUTES) {
            navController.navigate("dashboard") {
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // This only picks the first destination. Later auth changes are handled by the signed-out
    // effect above.
    val startDestination = if (authState is AuthUiState.SignedIn) "dashboard" else "auth"

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Non-blocking nudge while the subscription is in the warning state.
        // Hidden on the auth/lock screens.
        val warning = subscriptionState as? SubscriptionUiState.Warning
        if (warning != null && currentRoute != "auth" && currentRoute != "subscription_locked") {
            SubscriptionBanner(warning)
        }

        // The weight gives the NavHost whatever height the banner leaves. The Box lets the PIN
        // overlay stack over the NavHost.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
        NavHost(navController = navController, startDestination = startDestination) {
        composable("auth") {
            authRoute(authViewModel, authState, navController)
        }
        composable("dashboard") {
            dashboardRoute(canManage, authState, currentUser, hasStaff, navController, pinLockViewModel)
        }
        composable("staff") {
            staffRoute(navController)
        }
        composable("admin") {
            adminRoute(navController)
        }
        composable("subscription_locked") {
            subscriptionLockedRoute(authViewModel, subscriptionViewModel, subscriptionState, navController)
        }
        composable("check_in") {
            checkInRoute(navController)
        }
        composable("active_parking") {
            activeParkingRoute(navController)
        }
        composable(
            route = "checkout/{recordId}",
            arguments = listOf(navArgument("recordId") { type = NavType.StringType })
        ) {
            checkoutRoute(it, navController)
        }
        composable("reports") {
            reportsRoute(navController)
        }
        composable("history") {
            historyRoute(navController)
        }
        composable("printer") {
            printerRoute(navController)
        }
        composable("settings") {
            settingsRoute(authViewModel, subscriptionViewModel, subscriptionState, navController)
        }
        }

        // Overlay lock on top of whatever screen is showing (incl. dashboard).
        // Never over auth/locked.
        if (needsUnlock && currentRoute != "auth" && currentRoute != "subscription_locked") {
            // Exiting the lock screen signs out of the account.
            PinLockScreen(viewModel = pinLockViewModel,
                          accountEmail = (authState as? AuthUiState.SignedIn)?.email ?: "") {
                // Signing out changes authState, which makes the signed-out effect send the user
                // to auth with a cleared stack.
                authViewModel.signOut()
            }
        }
        }
    }
}

/** Slim top nudge shown while the subscription is in the warning state. */
@Composable
private fun SubscriptionBanner(warning: SubscriptionUiState.Warning) {
    val sub = warning.subscription
    // A missing daysLeft is shown as 0 days.
    val days = sub.daysLeft ?: 0
    val label = if (sub.isTrial) "Free trial" else "Subscription"
    // In grace the count is time until lock, otherwise time until expiry. For example, days = 1
    // gives "1 day" and 3 gives "3 days".
    val text = if (sub.isInGrace) {
        "$label expired - app locks in $days day${if (days == 1) "" else "s"}. Call ${SubscriptionViewModel.SUPPORT_PHONE} for a license key."
    } else {
        "$label ends in $days day${if (days == 1) "" else "s"}. Call ${SubscriptionViewModel.SUPPORT_PHONE} for a license key."
    }
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            // statusBarsPadding keeps the banner out from under the status
            // bar / notch on phones.
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.Bold
    )
}
