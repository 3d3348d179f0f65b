/*
 * Shows the owner's settings as a menu of sections and opens one section at a time in a single
 * scrolling column under a shared top bar. The open section is held in state from
 * rememberCurrentSection. The top-bar arrow and the system back both clear that state before
 * either one leaves the screen. Each section reads its values from SettingsViewModel flows and
 * keeps editable copies in Compose state. Changes go back only through view-model calls, and the
 * shared isBusy flow drives the progress bar. The account section gets the auth state and the
 * callbacks that were passed into SettingsScreen.
 */
package com.quavotia.parkingapp.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.TicketResetMode
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.data.payments.UpiQr
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.ui.viewmodel.AuthViewModel
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel
import com.quavotia.parkingapp.ui.viewmodel.SubscriptionUiState

/** The owner's settings, one section at a time; with no section open, the section menu shows. */
internal enum class SettingsSection(val title: String) {
    /**
     * The order of the entries is the order of the buttons in the section menu, and each title
     * also becomes the top-bar title while that section is open.
     */
    RATES("Billing & Rates"),
    TICKET_SERIES("Ticket Series"),
    UPI_QR("UPI Payment QR"),
    ACCOUNT("Account"),
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    authViewModel: AuthViewModel,
    authState: State<AuthUiState>,
    subscriptionState: SubscriptionUiState,
    onRedeemLicenseKey: (String, (Boolean, String) -> Unit) -> Unit,
    onNavigateBack: () -> Unit,
    onSignOut: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val currentSection = rememberCurrentSection()
    val isBusy by viewModel.isBusy.collectAsState()
    // System back is taken over only while a section is open, and it returns to the menu. With the
    // menu showing, the handler is disabled, so back falls through to the normal navigation.
    BackHandler(enabled = currentSection.value != null) { currentSection.value = null }

    Scaffold(topBar = {
        TopAppBar(title = { Text(currentSection.value?.title ?: "Settings") }, navigationIcon = {
            IconButton(onClick = { if (currentSection.value != null) currentSection.value = null else onNavigateBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        })
    }) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The bar is drawn above whatever section is showing, so a running view-model
            // operation is visible from the menu too.
            if (isBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
            when (currentSection.value) {
                // A null section means the menu: one full-width button per SettingsSection entry,
                // and each button opens its section in place.
                null -> SettingsSection.entries.forEach { section ->
                    OutlinedButton(onClick = { currentSection.value = section }, modifier = Modifier.fillMaxWidth()) { Text(section.title) }
                }
                SettingsSection.RATES -> RatesSection(viewModel)
                SettingsSection.TICKET_SERIES -> TicketSeriesSection(viewModel)
                SettingsSection.UPI_QR -> UpiQrSection(viewModel)
                // Only the account section is wrapped in a Card here; the other sections lay out
                // their own cards and fields.
                SettingsSection.ACCOUNT -> Card(Modifier.fillMaxWidth()) {
                    AccountContent(subscriptionState, onRedeemLicenseKey, authState, clipboardManager, context, authViewModel, onSignOut)
                }
            }
        }
    }
}

@Composable
private fun RatesSection(viewModel: SettingsViewModel) {
    val context = LocalContext.current
    // The billing model picks which price fields appear, both in the type card and in the add
    // dialog.
    val billingModel by viewModel.billingModel.collectAsState()
    val vehicleTypes = viewModel.vehicleTypes.collectAsState()
    // Text buffers for each price field, keyed by vehicle type code. They hold the raw typed text,
    // so a half-typed or invalid value stays on screen until it is saved.
    val rateTexts = remember { mutableStateMapOf<String, String>() }
    val baseTexts = remember { mutableStateMapOf<String, String>() }
    val hourlyTexts = remember { mutableStateMapOf<String, String>() }
    // A non-null type opens the remove confirmation below, and clearing it closes the dialog.
    val typeToDelete = remember { mutableStateOf<VehicleType?>(null) }
    val showAddTypeDialog = remember { mutableStateOf(false) }
    // Each type's fields start from its stored prices; text being edited is left alone.
    LaunchedEffect(vehicleTypes.value) {
        vehicleTypes.value.forEach { type ->
            rateTexts.getOrPut(type.code) { type.rate.toString() }
            baseTexts.getOrPut(type.code) { type.basePrice.toString() }
            hourlyTexts.getOrPut(type.code) { type.hourlyRate.toString() }
        }
    }
    // Any model other than FIXED counts as hourly here, so exactly one of the two chips is always
    // selected.
    val isFixed = billingModel == BillingModel.FIXED

    Text("Billing model", fontWeight = FontWeight.SemiBold)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(selected = isFixed, onClick = { viewModel.updateBillingModel(BillingModel.FIXED) }, label = { Text("Fixed") })
        FilterChip(selected = !isFixed, onClick = { viewModel.updateBillingModel(BillingModel.HOURLY) }, label = { Text("Hourly") })
    }
    Card(Modifier.fillMaxWidth()) {
        // SettingsScreenCardContent is given all the shared state and returns content that is
        // invoked at once with the card's own scope as receiver.
        SettingsScreenCardContent(isFixed, vehicleTypes, rateTexts, typeToDelete, baseTexts, hourlyTexts, showAddTypeDialog, viewModel, context)(this)
    }

    if (showAddTypeDialog.value) {
        // These fields are remembered inside the if, so they leave composition when the dialog
        // closes. Each time the dialog opens, the fields start empty.
        var name by remember { mutableStateOf("") }
        var rate by remember { mutableStateOf("") }
        var base by remember { mutableStateOf("") }
        var hourly by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddTypeDialog.value = false },
            title = { Text("New vehicle type") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text("Name") },
                        singleLine = true
                    )
                    // Only the fields for the current model are shown. The fields that are not
                    // shown stay blank, so the check below lets them through and passes null for
                    // them.
                    if (isFixed) {
                        RateField(
                            value = rate,
                            onChange = { rate = it },
                            label = "Rate (₹)",
                            modifier = Modifier.fillMaxWidth()
                        )
                    } else {
                        RateField(
                            value = base,
                            onChange = { base = it },
                            label = "First hour (₹)",
                            modifier = Modifier.fillMaxWidth()
                        )
                        RateField(
                            value = hourly,
                            onChange = { hourly = it },
                            label = "Each extra hour (₹)",
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    // Prices left empty take the defaults the repository gives; a filled one must be
                    // a number of 0 or more, as when rates are saved.
                    fun price(text: String) = text.toDoubleOrNull()?.takeIf { it >= 0 }
                    if (listOf(rate, base, hourly).any { it.isNotBlank() && price(it) == null }) {
                        Toast.makeText(context, "Invalid number inputs.", Toast.LENGTH_SHORT).show()
                    } else if (viewModel.addVehicleType(name, price(rate), price(base), price(hourly))) {
                        // addVehicleType returning true is the only path that closes the dialog;
                        // both failure branches leave it open with the typed values intact.
                        showAddTypeDialog.value = false
                    } else {
                        // A false result is reported as a bad name: the validation branch above
                        // has already sent any unreadable price to a different message.
                        Toast.makeText(context, "Enter a name that is not already a vehicle type", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { showAddTypeDialog.value = false }) { Text("Cancel") } }
        )
    }
    // The type is captured when the dialog opens, so Remove acts on that type's code even if the
    // list changes underneath.
    typeToDelete.value?.let { type ->
        AlertDialog(
            onDismissRequest = { typeToDelete.value = null },
            title = { Text("Remove ${type.name}?") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.removeVehicleType(type.code)
                    typeToDelete.value = null
                }) { Text("Remove") }
            },
            dismissButton = { TextButton(onClick = { typeToDelete.value = null }) { Text("Cancel") } }
        )
    }
}

@Composable
private fun TicketSeriesSection(viewModel: SettingsViewModel) {
    val context = LocalContext.current
    val series by viewModel.ticketSeries.collectAsState()
    // Keyed on series: whenever the stored series emits a new value, all four edit states are
    // rebuilt from it, and any unsaved edits are replaced.
    val prefixState = remember(series) { mutableStateOf(series.prefix) }
    val nextTextState = remember(series) { mutableStateOf(series.nextNumber.toString()) }
    var resetMode by remember(series) { mutableStateOf(series.resetMode) }
    var phoneLetter by remember(series) { mutableStateOf(series.phoneLetter) }

    OutlinedTextField(
        value = prefixState.value,
        onValueChange = prefixInputHandler(prefixState),
        label = { Text("Ticket prefix") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
    // The Number keyboard only suggests digits. The text itself is parsed only on save.
    OutlinedTextField(
        value = nextTextState.value,
        onValueChange = nextTextInputHandler(nextTextState),
        label = { Text("Next ticket number") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth()
    )
    Text("Restart numbering", fontWeight = FontWeight.SemiBold)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One chip per TicketResetMode entry; choosing one changes only local state until Save.
        TicketResetMode.entries.forEach { mode ->
            FilterChip(selected = resetMode == mode, onClick = { resetMode = mode }, label = { Text(mode.label) })
        }
    }
    // One letter between the prefix and the number, telling apart the phones of one lot.
    OutlinedTextField(
        value = phoneLetter,
        onValueChange = { phoneLetter = it.filter(Char::isLetter).take(1) },
        label = { Text("Phone letter") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
    // Unreadable or blank number text is saved as 1: "12a" gives toIntOrNull null, so 1 is used.
    // The toast appears right after the call, without waiting for it to finish.
    Button(onClick = {
        viewModel.updateTicketSeries(prefixState.value, nextTextState.value.toIntOrNull() ?: 1, resetMode, phoneLetter)
        Toast.makeText(context, "Ticket series saved", Toast.LENGTH_SHORT).show()
    }, modifier = Modifier.fillMaxWidth()) { Text("Save ticket series") }
}

@Composable
private fun UpiQrSection(viewModel: SettingsViewModel) {
    val context = LocalContext.current
    val upiQrText by viewModel.upiQrText.collectAsState()
    val isBusy by viewModel.isBusy.collectAsState()
    val confirmRemoveState = remember { mutableStateOf(false) }
    // GetContent delivers a null uri when the picker is closed without a choice, and then nothing
    // is imported.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.importUpiQr(it, UpiQrPickerMessageAction(context)) }
    }

    // upiQrText is a delegated property, so it cannot be smart-cast. Copying it into a local val
    // lets the null check below narrow it.
    val text = upiQrText
    if (text == null) {
        Text("No UPI QR set. Upload a photo or screenshot of your shop's UPI QR.")
    } else {
        // Encoding runs only when the text changes, not on every recomposition.
        val qr = remember(text) { UpiQr.encode(text, 480).asImageBitmap() }
        Image(qr, contentDescription = "UPI QR", modifier = Modifier.size(200.dp))
        // Nulls are dropped, and distinct removes a repeat when the payee name equals the UPI id.
        // If both are null, the label is empty.
        Text(listOfNotNull(UpiQr.payeeName(text), UpiQr.upiId(text)).distinct().joinToString(" · "), fontWeight = FontWeight.SemiBold)
    }
    // Disabled while busy, so a second import cannot start while one is still running.
    Button(onClick = { picker.launch("image/*") }, enabled = !isBusy, modifier = Modifier.fillMaxWidth()) {
        Text(if (text == null) "Upload UPI QR" else "Replace UPI QR")
    }
    if (text != null) {
        // Removal goes through a confirmation flag first; the dialog's actions come from
        // DismissUpiQrConfirmAction and RemoveUpiQrAction.
        OutlinedButton(onClick = { confirmRemoveState.value = true }, modifier = Modifier.fillMaxWidth()) { Text("Remove UPI QR") }
    }
    if (confirmRemoveState.value) {
        AlertDialog(
            onDismissRequest = DismissUpiQrConfirmAction(confirmRemoveState),
            title = { Text("Remove the UPI QR?") },
            confirmButton = { TextButton(onClick = RemoveUpiQrAction(viewModel, confirmRemoveState)) { Text("Remove") } },
            dismissButton = { TextButton(onClick = DismissUpiQrConfirmAction(confirmRemoveState)) { Text("Cancel") } }
        )
    }
}

/**
 * The code must match exactly, including case. Every other code, including types the owner adds,
 * gets the truck icon.
 */
internal fun vehicleTypeIcon(code: String): ImageVector = when (code) {
    "2-WHEELER" -> Icons.Default.TwoWheeler
    "4-WHEELER" -> Icons.Default.DirectionsCar
    else -> Icons.Default.LocalShipping
}

@Composable
internal fun RateField(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = modifier
    )
}
