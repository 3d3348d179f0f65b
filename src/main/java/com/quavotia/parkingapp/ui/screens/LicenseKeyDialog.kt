package com.quavotia.parkingapp.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Takes a license key and hands it to [onRedeem]; the message it answers goes to [onResult],
 * which closes the dialog.
 */
@Composable
internal fun LicenseKeyDialog(
    onRedeem: (String, (Boolean, String) -> Unit) -> Unit,
    onResult: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var key by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Redeem a license key") },
        text = {
            OutlinedTextField(
                value = key,
                onValueChange = { key = it },
                label = { Text("License key") },
                singleLine = true
            )
        },
        confirmButton = {
            TextButton(onClick = { onRedeem(key) { _, message -> onResult(message) } }) {
                Text("Redeem")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
