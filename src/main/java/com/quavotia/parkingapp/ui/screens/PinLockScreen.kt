package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.Composable
import com.quavotia.parkingapp.ui.viewmodel.PinLockViewModel

@Composable
fun PinLockScreen(viewModel: PinLockViewModel, accountEmail: String, onSignOut: () -> Unit) {
}
