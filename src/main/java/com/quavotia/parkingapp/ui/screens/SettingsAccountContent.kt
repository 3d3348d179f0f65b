/*
 * Renders the account panel of the settings screen: the signed-in email with a copy button, the
 * subscription status, an optional license-key redemption flow and a sign-out button. Auth state
 * is read through a State, so the panel recomposes when sign-in changes. Redemption is delegated
 * to LicenseKeyDialog, which gets the caller's onRedeemLicenseKey callback unchanged. The dialog
 * closes either by reporting a message, shown as a toast, or by being dismissed. Sign-out calls
 * authViewModel.signOut and then the caller's onSignOut.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState

/**
 * Declared on ColumnScope so it can be placed directly inside a caller's Column, and the inner
 * Column adds its own padding and spacing.
 */
@Composable
internal fun ColumnScope.AccountContent(
    subscriptionState: SubscriptionUiState,
    onRedeemLicenseKey: (String, (Boolean, String) -> Unit) -> Unit,
    authState: State<AuthUiState>,
    clipboardManager: ClipboardManager,
    context: Context,
    authViewModel: AuthViewModel,
    onSignOut: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Account", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // Any auth state other than SignedIn gives null, so the label falls back to "-" and the
        // copy button does nothing.
        val signedIn = (authState.value as? AuthUiState.SignedIn)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(verticalArrangement = Arrangement.Top) {
                Text("Signed in as", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                Text(signedIn?.email ?: "-", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
            }
            // With no signed-in email, the click is ignored. Otherwise the email goes to the
            // clipboard as plain text and a short toast confirms it.
            IconButton(onClick = {
                signedIn?.email?.let { email ->
                    clipboardManager.setText(AnnotatedString(email))
                    Toast.makeText(context, "Email copied", Toast.LENGTH_SHORT).show()
                }
            }) { Icon(Icons.Default.ContentCopy, contentDescription = "Copy Email") }
        }
        Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
        // Status display is left to SubscriptionStatusSection; here the state only decides whether
        // redemption is offered.
        SubscriptionStatusSection(subscriptionState)
        
        // License redemption is offered unless subscriptions don't apply to this account
        if (subscriptionState !is SubscriptionUiState.NotApplicable) {
            // The flag is kept with remember, not rememberSaveable, so the dialog is hidden again
            // after recreation. Because it sits inside the if, the flag is also forgotten whenever
            // the state becomes NotApplicable.
            var isLicenseDialogShown by remember { mutableStateOf(false) }
            
            Button(
                onClick = { isLicenseDialogShown = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) {
                Text("Add License Key", fontWeight = FontWeight.SemiBold)
            }
            
            if (isLicenseDialogShown) {
                // The second lambda takes a result message, toasts it and hides the dialog, while
                // the third hides the dialog with no toast.
                LicenseKeyDialog(
                    onRedeemLicenseKey,
                    { message ->
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        isLicenseDialogShown = false
                    },
                    { isLicenseDialogShown = false }
                )
            }
        }
        
        Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
        // The view model's signOut runs before onSignOut, so whatever the caller does in onSignOut
        // happens after sign-out was requested.
        OutlinedButton(
            onClick = {
                authViewModel.signOut()
                onSignOut()
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
        ) { Text("Sign Out", fontWeight = FontWeight.SemiBold) }
    }
}
