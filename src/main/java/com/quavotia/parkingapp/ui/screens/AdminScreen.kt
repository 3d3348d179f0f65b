/*
 * Builds the admin screen for license keys and client subscriptions. AdminScreen collects the view
 * model's state flows and passes them, with callbacks built from the view model and context, to
 * private card composables laid out in one scrolling column. The license key card and client
 * picker are always shown. The current subscription, grant form and cancel section appear only
 * after a client is selected and its subscription has finished loading. Each card keeps its own
 * form state in remembered values and reports choices only through its callback parameters, so the
 * view model is reached only through those callbacks.
 */
package com.quavotia.parkingapp.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.repository.BillingSubscriptionDto
import com.quavotia.parkingapp.data.repository.LicenseKeySummary
import com.quavotia.parkingapp.data.repository.TenantSummary
import com.quavotia.parkingapp.ui.viewmodel.AdminViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Recomposes whenever any of the seven collected flows emits. Each collectAsState starts from the
 * flow's current value, so the first frame already shows whatever the view model holds. The back
 * control is a clickable Surface rather than an IconButton, and it calls onNavigateBack directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScreen(
    viewModel: AdminViewModel,
    onNavigateBack: () -> Unit
) {
    // Read once per composition and handed to the action factories that need a Context for toasts,
    // intents or the clipboard.
    val context = LocalContext.current
    val tenants by viewModel.tenants.collectAsState()
    val selectedTenant by viewModel.selectedTenant.collectAsState()
    val selectedSubscription by viewModel.selectedSubscription.collectAsState()
    val isLoadingSubscription by viewModel.isLoadingSubscription.collectAsState()
    val isSaving by viewModel.isSaving.collectAsState()
    val licenseKeys by viewModel.licenseKeys.collectAsState()
    val isGeneratingKey by viewModel.isGeneratingKey.collectAsState()

    // The Scaffold's paddingValues are applied before the column's own 24dp padding, so the
    // content starts below the top bar and not under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("DEV / SALES ADMIN", fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                        Text("Subscription Manager", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    }
                },
                navigationIcon = {
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                        border = BorderStroke(
                            1.dp,
                            Brush.linearGradient(listOf(Color.White.copy(alpha = 0.5f), MaterialTheme.colorScheme.primary))
                        ),
                        modifier = Modifier
                            .padding(start = 12.dp, end = 8.dp)
                            .size(40.dp)
                            .clickable(onClick = onNavigateBack)
                    ) {
                        // Centers the arrow inside the fixed 40dp surface. Without the Box the
                        // icon would sit at the surface's top-left corner.
                        Box(contentAlignment = Alignment.Center) {
                            Icon(Icons.Default.ArrowBack, "Back", tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(paddingValues)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The three callbacks match the card's parameter types: generate takes a duration in
            // days and an optional note, and share and copy each take one key summary.
            LicenseKeysCard(
                licenseKeys = licenseKeys,
                isGenerating = isGeneratingKey,
                onGenerate = GenerateLicenseKeyAction(viewModel, context),
                onShare = LicenseKeyShareAction(context),
                onCopy = LicenseKeyCopyAction(context)
            )

            // onSelect receives the chosen TenantSummary. The subscription sections below depend
            // on selectedTenant coming back non-null from the view model.
            TenantPickerCard(
                tenants = tenants,
                selectedTenant = selectedTenant,
                onSelect = TenantSelectAction(viewModel)
            )

            // With no client selected, only the license key card and the picker are shown.
            if (selectedTenant != null) {
                // While loading, the spinner replaces all three subscription sections, so
                // GrantSubscriptionForm leaves the composition. When loading ends, its remembered
                // fields start again from their defaults.
                if (isLoadingSubscription) {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                } else {
                    // May receive null, which the card shows as "No subscription yet."
                    CurrentSubscriptionCard(selectedSubscription)

                    // The grant callback receives the expiry as epoch milliseconds from the date
                    // picker; the toast shows the view model's result.
                    GrantSubscriptionForm(
                        isSaving = isSaving,
                        onGrant = GrantSubscriptionAction(viewModel, context)
                    )

                    // Shares isSaving with the grant form, so the save button and the cancel
                    // button are disabled together while a save is running.
                    CancelSubscriptionSection(
                        isSaving = isSaving,
                        onConfirmCancel = CancelSubscriptionAction(viewModel, context)
                    )
                }
            }
        }
    }
}

/**
 * The first entry, BASIC, is the grant form's default tier.
 */
internal val PLAN_TIERS = listOf("BASIC", "PRO", "ENTERPRISE")
/**
 * The first entry, UPI, is the grant form's default payment mode.
 */
internal val PAYMENT_MODES = listOf("UPI", "CASH", "BANK_TRANSFER", "FREE_PROMO")
/**
 * Each pair is a duration in days and its chip label. The license card's default of 365 must match
 * one of these values, or no chip starts selected.
 */
private val KEY_DURATIONS = listOf(30 to "1 month", 90 to "3 months", 180 to "6 months", 365 to "1 year")

/**
 * Holds its own duration, note and expand state, and passes only durationDays and note up through
 * onGenerate. The note goes up exactly as typed, so an untouched field sends an empty string, not
 * null. Keys are shown in the order of the list it receives.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun LicenseKeysCard(
    licenseKeys: List<LicenseKeySummary>,
    isGenerating: Boolean,
    onGenerate: (Int, String?) -> Unit,
    onShare: (LicenseKeySummary) -> Unit,
    onCopy: (LicenseKeySummary) -> Unit
) {
    // Plain remember keeps these values across recompositions but not across activity recreation,
    // so a rotation resets the duration to 365 and clears the note.
    var durationDays by remember { mutableStateOf(365) }
    var note by remember { mutableStateOf("") }
    var showAll by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("License Keys", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                "Generate a key after the client pays, then send it to them. They enter it on their app's lock screen.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // FlowRow wraps the four chips onto a second line when the card is too narrow to fit
            // them on one.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Destructures each pair. Tapping a chip sets durationDays, and the chip whose
                // days equal it shows as selected.
                KEY_DURATIONS.forEach { (days, label) ->
                    FilterChip(
                        selected = durationDays == days,
                        onClick = { durationDays = days },
                        label = { Text(label) }
                    )
                }
            }

            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Note (optional, e.g. client name)") },
                singleLine = true
            )

            // Disabled while isGenerating is true, so repeated taps cannot call onGenerate again
            // until the view model clears the flag.
            Button(
                onClick = { onGenerate(durationDays, note) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isGenerating
            ) {
                Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(if (isGenerating) "Generating..." else "Generate Key")
            }

            // When the list is empty, the divider, the heading and the toggle are all left out.
            if (licenseKeys.isNotEmpty()) {
                Divider()
                Text("Recent keys", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                // Shows the first five keys in list order unless expanded. For example, with 8
                // keys, 5 rows are shown plus a "Show all (8)" button.
                val visible = if (showAll) licenseKeys else licenseKeys.take(5)
                visible.forEach { summary ->
                    val isRedeemed = summary.status == "REDEEMED"
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(summary.licenseKey, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            // Builds a subtitle such as "30 days · Unused" or "365 days · Used by
                            // ?" when no redeeming email is stored. " · note" is appended only
                            // when note is non-null.
                            Text(
                                "${summary.durationDays} days · ${if (isRedeemed) "Used by ${summary.redeemedByEmail ?: "?"}" else "Unused"}${summary.note?.let { " · $it" } ?: ""}",
                                style = MaterialTheme.typography.bodySmall,
                                color = if (isRedeemed) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary
                            )
                        }
                        // Redeemed keys can no longer be handed out, so only unused ones get actions
                        if (!isRedeemed) {
                            TextButton(onClick = { onCopy(summary) }) { Text("Copy") }
                            TextButton(onClick = { onShare(summary) }) { Text("Share") }
                        }
                    }
                }
                // The toggle appears only when there are more than five keys. With exactly five,
                // everything is already visible.
                if (licenseKeys.size > 5) {
                    TextButton(onClick = { showAll = !showAll }) {
                        Text(if (showAll) "Show less" else "Show all (${licenseKeys.size})")
                    }
                }
            }
        }
    }
}

/**
 * Wraps the key in a fixed instruction message and sends it as plain text through a chooser, so
 * the user picks the target app each time instead of a default handler opening.
 */
internal fun shareLicenseKey(context: Context, key: String, durationDays: Int) {
    val text = "Your KT Parking license key (${durationDays} days):\n\n$key\n\nOpen the app, enter this key on the lock screen and tap Activate."
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(sendIntent, "Send license key"))
}

/**
 * Replaces the primary clip with the key under the label "License key", then shows a short toast
 * that repeats the copied key.
 */
internal fun copyToClipboard(context: Context, key: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("License key", key))
    Toast.makeText(context, "Copied $key", Toast.LENGTH_SHORT).show()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TenantPickerCard(
    tenants: List<TenantSummary>,
    selectedTenant: TenantSummary?,
    onSelect: (TenantSummary) -> Unit
) {
    // Kept as a MutableState object rather than a delegated var, so the same holder can be passed
    // to TenantPickerDropdownContent.
    val expanded = remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Select Client", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The read-only anchor field and the menu under it are in TenantPickerDropdownContent.
            ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
                // Receives the current selection, the expand state holder, the full list and the
                // select callback.
                TenantPickerDropdownContent(selectedTenant, expanded, tenants, onSelect)
            }
        }
    }
}

/**
 * Shows every field from the given DTO. Optional fields (expiry, grace, payment mode) appear only
 * when non-null, and notes appear only when not blank. Expiry and grace values are read as epoch
 * milliseconds. LOCKED takes precedence: when isLocked and isInGrace are both true, only LOCKED is
 * shown.
 */
@Composable
private fun CurrentSubscriptionCard(dto: BillingSubscriptionDto?) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Current Subscription", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            if (dto == null) {
                Text("No subscription yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text("Plan: ${dto.planTier}")
                Text("Status: ${dto.status}")
                dto.currentPeriodEnd?.let { Text("Expires: ${displayDateFormat.format(Date(it))}") }
                dto.graceUntil?.let { Text("Grace until: ${displayDateFormat.format(Date(it))}") }
                dto.paymentMode?.let { Text("Last payment: $it") }
                if (!dto.notes.isNullOrBlank()) {
                    Text("Notes: ${dto.notes}")
                }
                if (dto.isLocked) {
                    Text("LOCKED", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                } else if (dto.isInGrace) {
                    Text("IN GRACE PERIOD", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Formats as a two-digit day, a short month name and a four-digit year. The locale and time zone
 * are fixed when this instance is created, so later device setting changes do not affect it.
 */
internal val displayDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

/**
 * Keeps plan, payment mode, notes, the dialog flag and the confirmed expiry as MutableState
 * holders, so the action factories below can receive and change them. Save is enabled only when no
 * save is running and an expiry has been confirmed. Fields are not cleared here after onGrant
 * runs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GrantSubscriptionForm(
    isSaving: Boolean,
    onGrant: (planTier: String, expiryEpochMillis: Long, paymentMode: String, notes: String?) -> Unit
) {
    val planTier = remember { mutableStateOf(PLAN_TIERS.first()) }
    val planExpanded = remember { mutableStateOf(false) }
    val paymentMode = remember { mutableStateOf(PAYMENT_MODES.first()) }
    val paymentExpanded = remember { mutableStateOf(false) }
    val notes = remember { mutableStateOf("") }
    // The holder is passed to ShowDatePickerAction, and the delegate below lets the dialog code
    // read and write the same state directly.
    val showDatePickerState = remember { mutableStateOf(false) }
    var showDatePicker by showDatePickerState
    // Holds the selection inside the dialog, apart from expiryMillis. Cancelling the dialog keeps
    // the previous expiry. Because it is remembered here rather than in the dialog, reopening the
    // dialog shows the last picked date.
    val datePickerState = rememberDatePickerState()
    // Only set once the date picker is confirmed
    val expiryMillisState = remember { mutableStateOf<Long?>(null) }
    var expiryMillis by expiryMillisState

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Grant / Extend Subscription", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)

            ExposedDropdownMenuBox(expanded = planExpanded.value, onExpandedChange = PlanExpandedChangeAction(planExpanded)) {
                // Read-only with a no-op change handler, so the tier text changes only through the
                // menu items. menuAnchor ties the dropdown's position and width to this field.
                OutlinedTextField(
                    value = planTier.value,
                    onValueChange = NoOpStringAction,
                    readOnly = true,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = planExpanded.value) },
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    label = { Text("Plan tier") }
                )
                ExposedDropdownMenu(expanded = planExpanded.value, onDismissRequest = PlanExpandedDismissAction(planExpanded)) {
                    TierMenuContent(planTier, planExpanded)
                }
            }

            OutlinedButton(
                onClick = ShowDatePickerAction(showDatePickerState),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) {
                // ExpiryDateLabel returns a function, which is called here with the button's
                // RowScope as receiver.
                ExpiryDateLabel(expiryMillisState)(this)
            }

            ExposedDropdownMenuBox(expanded = paymentExpanded.value, onExpandedChange = PaymentExpandedChange(paymentExpanded)) {
                OutlinedTextField(
                    value = paymentMode.value,
                    onValueChange = PaymentModeValueChange,
                    readOnly = true,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = paymentExpanded.value) },
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    label = { Text("Payment mode") }
                )
                ExposedDropdownMenu(expanded = paymentExpanded.value, onDismissRequest = PaymentMenuDismissAction(paymentExpanded)) {
                    // As with the expiry label, the returned function is called with the menu's
                    // scope as receiver.
                    PaymentModeMenuItems(paymentMode, paymentExpanded)(this)
                }
            }

            OutlinedTextField(
                value = notes.value,
                onValueChange = NotesChange(notes),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Notes (optional)") },
                shape = RoundedCornerShape(10.dp)
            )

            // The state holders themselves are passed to GrantSaveClick, not snapshots of their
            // values. The button stays disabled while expiryMillis is null: before any date is
            // confirmed, or after OK was pressed with no day selected, since selectedDateMillis is
            // then null.
            Button(
                onClick = GrantSaveClick(expiryMillisState, onGrant, planTier, paymentMode, notes),
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving && expiryMillis != null,
                shape = RoundedCornerShape(10.dp)
            ) {
                Text(if (isSaving) "Saving..." else "Save Subscription")
            }
        }
    }

    // Shown as a separate dialog window. The Material3 picker reports the chosen day as
    // milliseconds at UTC midnight, and OK copies that value into expiryMillis.
    if (showDatePicker) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    expiryMillis = datePickerState.selectedDateMillis
                    showDatePicker = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Cancel") }
            }
        ) {
            // Selecting a day updates only datePickerState; nothing leaves the dialog until OK is
            // pressed.
            DatePicker(state = datePickerState)
        }
    }
}

/**
 * Uses a two-step flow. The outlined button only opens a confirmation dialog, and onConfirmCancel
 * is reached only through that dialog's confirm button, through CancelSubscriptionConfirmAction.
 */
@Composable
private fun CancelSubscriptionSection(
    isSaving: Boolean,
    onConfirmCancel: () -> Unit
) {
    // The holder is passed to the dismiss and confirm actions, and the delegate below is used by
    // the outlined button and the visibility check.
    val showConfirmState = remember { mutableStateOf(false) }
    var showConfirm by showConfirmState

    OutlinedButton(
        onClick = { showConfirm = true },
        modifier = Modifier.fillMaxWidth(),
        enabled = !isSaving,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.error
        ),
        shape = RoundedCornerShape(10.dp)
    ) {
        Text("Cancel Subscription (Immediate Lockout)")
    }

    // Both "Keep Plan" and tapping outside the dialog use the same dismiss action, so they behave
    // the same.
    if (showConfirm) {
        AlertDialog(
            onDismissRequest = CancelSubscriptionDismissAction(showConfirmState),
            confirmButton = {
                TextButton(onClick = CancelSubscriptionConfirmAction(onConfirmCancel, showConfirmState)) {
                    Text("Confirm Cancel", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = CancelSubscriptionDismissAction(showConfirmState)) { Text("Keep Plan") }
            },
            title = { Text("Cancel subscription?") },
            text = { Text("This immediately locks the client app out. You can grant a subscription again any time to restore access.") }
        )
    }
}
