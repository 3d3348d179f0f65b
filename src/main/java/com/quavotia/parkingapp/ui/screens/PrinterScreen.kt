package com.quavotia.parkingapp.ui.screens

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavotia.parkingapp.data.printing.BluetoothPrinterScanner
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.data.printing.BuiltInPrinter
import com.quavotia.parkingapp.ui.viewmodel.SettingsViewModel

/** Printer setup: the printer used for tickets, paper, auto print, receipt header, test and diagnostics. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrinterScreen(viewModel: SettingsViewModel = hiltViewModel(), onNavigateBack: () -> Unit) {
    // The Activity, so the diagnostics chooser can start from it.
    val context = LocalContext.current
    val toast: (String) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    val selectedPrinterState = viewModel.selectedPrinter.collectAsState()
    val bondedState = viewModel.bondedDevices.collectAsState()
    val discoveredState = viewModel.discoveredDevices.collectAsState()
    val isScanningState = viewModel.isScanning.collectAsState()
    val paperWidth = viewModel.paperWidthMm.collectAsState().value
    val autoPrint = viewModel.autoPrint.collectAsState().value
    val printPreview = viewModel.printPreview.collectAsState().value
    val isBusy = viewModel.isBusy.collectAsState().value
    val businessNameState = viewModel.receiptBusinessName.collectAsState()
    val addressState = viewModel.receiptAddress.collectAsState()
    val showPickerState = remember { mutableStateOf(false) }
    // Re-seeded whenever the stored value changes, so a cleared name shows what will print.
    val textBusinessNameState = remember(businessNameState.value) { mutableStateOf(businessNameState.value) }
    val textAddressState = remember(addressState.value) { mutableStateOf(addressState.value) }
    val hasBuiltIn = remember { BuiltInPrinter.isAvailable(context) }

    val enableBluetoothLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (viewModel.isBluetoothOn()) openPrinterPicker(viewModel, showPickerState)
        else toast("Bluetooth is off - turn it on to pick a printer")
    }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.all { it }) openPrinterPicker(viewModel, showPickerState, enableBluetoothLauncher)
        else toast("Bluetooth permission not granted - allow it to pick a printer")
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text("Printer") }, navigationIcon = {
            IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        })
    }) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (isBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Current printer", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(selectedPrinterState.value?.let { "${it.name} (${it.mac})" } ?: "No printer selected")
                    Button(
                        onClick = SelectPrinterClick(permissionLauncher, context, viewModel, enableBluetoothLauncher, toast, showPickerState),
                        enabled = !isBusy,
                        modifier = Modifier.fillMaxWidth()
                    ) { with(SelectPrinterButtonLabel(selectedPrinterState)) { invoke() } }
                    if (hasBuiltIn) {
                        OutlinedButton(onClick = UseBuiltInPrinterClick(viewModel, toast), enabled = !isBusy, modifier = Modifier.fillMaxWidth()) {
                            Text("Use built-in printer")
                        }
                    }
                    if (selectedPrinterState.value != null) {
                        OutlinedButton(onClick = ClearPrinterClick(viewModel), enabled = !isBusy, modifier = Modifier.fillMaxWidth()) {
                            Text("Clear printer")
                        }
                    }
                }
            }
            Text("Paper width", fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (mm in listOf(58, 80)) {
                    FilterChip(selected = paperWidth == mm, onClick = SetPaperWidthClick(viewModel, mm), label = { Text("$mm mm") })
                }
            }
            SwitchRow("Auto print", autoPrint, SetAutoPrintChanged(viewModel))
            SwitchRow("Print preview", printPreview, SetPrintPreviewChanged(viewModel))
            Text("Ticket details", fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = textBusinessNameState.value, onValueChange = UpdateTextBusinessName(textBusinessNameState),
                label = { Text("Business name") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = textAddressState.value, onValueChange = UpdateTextAddress(textAddressState),
                label = { Text("Address") }, modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = SaveReceiptDetails(viewModel, toast, textBusinessNameState, businessNameState, textAddressState, addressState),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save ticket details") }
            OutlinedButton(onClick = TestPrintClick(viewModel, toast), enabled = !isBusy, modifier = Modifier.fillMaxWidth()) {
                Text("Test print")
            }
            OutlinedButton(onClick = RunDiagnosticsClick(viewModel, context), enabled = !isBusy, modifier = Modifier.fillMaxWidth()) {
                Text("Run diagnostics")
            }
        }
    }

    if (showPickerState.value) {
        AlertDialog(
            onDismissRequest = { showPickerState.value = false },
            title = { Text("Choose a printer") },
            text = {
                LazyColumn(
                    content = PrinterPickerDialogList(bondedState, { device ->
                        showPickerState.value = false
                        viewModel.choosePrinter(device, ToastForwarder(toast))
                    }, isScanningState, viewModel, discoveredState)
                )
            },
            confirmButton = { TextButton(onClick = { showPickerState.value = false }) { Text("Close") } }
        )
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * Asks for the missing Bluetooth permissions, then for Bluetooth to be turned on, then opens the
 * picker on the paired printers. The launchers' callbacks carry the flow on.
 */
internal fun onSelectPrinterClicked(
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
    viewModel: SettingsViewModel,
    enableBluetoothLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    toast: (String) -> Unit,
    showPickerState: MutableState<Boolean>,
) {
    if ((context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter == null) {
        toast("This device has no Bluetooth")
        return
    }
    val missing = listOfNotNull(BluetoothPrinterScanner.connectPermission, BluetoothPrinterScanner.scanPermission)
        .filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isNotEmpty()) permissionLauncher.launch(missing.toTypedArray())
    else openPrinterPicker(viewModel, showPickerState, enableBluetoothLauncher)
}

/** Opens the picker on a fresh paired list; with Bluetooth off, asks to turn it on first when it can. */
private fun openPrinterPicker(
    viewModel: SettingsViewModel,
    showPickerState: MutableState<Boolean>,
    enableBluetoothLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>? = null,
) {
    if (enableBluetoothLauncher != null && !viewModel.isBluetoothOn()) {
        enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        return
    }
    viewModel.refreshBondedDevices()
    showPickerState.value = true
}

@Composable
internal fun DeviceRow(device: BtPrinterDevice, onPick: (BtPrinterDevice) -> Unit) {
    Column(Modifier.fillMaxWidth().clickable { onPick(device) }.padding(vertical = 8.dp)) {
        Text(device.name, fontWeight = FontWeight.SemiBold)
        Text(device.mac, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun PrinterPickerSectionHeader(text: String) {
    Text(text, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 4.dp))
}

@Composable
internal fun PrinterPickerEmptyMessage(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

// Reads and writes of the screen's state holders, as the pieces call them.
internal fun pickerBondedDevices(state: State<List<BtPrinterDevice>>) = state.value
internal fun pickerDiscoveredDevices(state: State<List<BtPrinterDevice>>) = state.value
internal fun readSelectedPrinter(state: State<BtPrinterDevice?>) = state.value
internal fun readTextBusinessName(state: MutableState<String>) = state.value
internal fun readBusinessName(state: State<String>) = state.value
internal fun readTextAddress(state: MutableState<String>) = state.value
internal fun readAddress(state: State<String>) = state.value
internal fun writeTextBusinessName(state: MutableState<String>, value: String) { state.value = value }
internal fun writeTextAddress(state: MutableState<String>, value: String) { state.value = value }
