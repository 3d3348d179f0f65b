/*
 * Collects check-in input in local state and reads pricing, printer and preview settings from the
 * view model's state flows. The button hands the vehicle number, type code and payment mode to
 * checkIn. If its callback reports that no preview was shown, the screen toasts and leaves.
 * Otherwise the view model's preview state opens the dialog, and the screen leaves after a
 * successful print or on close.
 */
package com.quavotia.parkingapp.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.recordTitle
import com.quavotia.parkingapp.ui.viewmodel.CheckInViewModel

/**
 * Vehicle entry. Under FIXED billing the charge is taken here (payment mode, UPI QR); under HOURLY
 * the ticket shows the rates and payment waits for checkout. With print preview on, the ticket is
 * shown before printing.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CheckInScreen(viewModel: CheckInViewModel, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val toast = { msg: String -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    val billingModel by viewModel.billingModel.collectAsState()
    val vehicleTypes by viewModel.vehicleTypes.collectAsState()
    val autoPrint by viewModel.autoPrint.collectAsState()
    val selectedPrinter by viewModel.selectedPrinter.collectAsState()
    val upiQrText by viewModel.upiQrText.collectAsState()
    val preview by viewModel.preview.collectAsState()

    var vehicleNumber by remember { mutableStateOf("") }
    var chosenType by remember { mutableStateOf<String?>(null) }
    // The payment mode starts at CASH and is a MutableState so that ParkingPaymentModeChips can
    // write it. The chips are hidden unless billing is FIXED, but the value is always passed to
    // checkIn.
    val selectedPaymentMode = remember { mutableStateOf("CASH") }
    // Set on the first press and not cleared in this screen, so the button accepts one check-in
    // per visit.
    var submitting by remember { mutableStateOf(false) }
    var printing by remember { mutableStateOf(false) }
    // Until a chip is picked, or when the picked code is no longer in the list, the first vehicle
    // type is used. For example, with types A and B and nothing chosen, A is selected. An empty
    // list gives null, which hides the pricing and disables the button.
    val type = vehicleTypes.firstOrNull { it.code == chosenType } ?: vehicleTypes.firstOrNull()
    val isFixed = billingModel == BillingModel.FIXED

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Check in") },
                navigationIcon = { BackButton(onNavigateBack) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = vehicleNumber,
                onValueChange = { vehicleNumber = it },
                label = { Text("Vehicle number") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                modifier = Modifier.fillMaxWidth()
            )
            Text("Vehicle type", style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                vehicleTypes.forEach { t ->
                    FilterChip(selected = t == type, onClick = { chosenType = t.code }, label = { Text(t.name) })
                }
            }
            // The fixed rate comes from fixedRateFor using the type code. The same amount goes to
            // the UPI QR, which shows only when UPI is picked and a QR text exists.
            if (type != null && isFixed) {
                val rate = viewModel.fixedRateFor(type.code)
                Text("Rate: ${formatRupees(rate)}", fontWeight = FontWeight.Bold)
                ParkingPaymentModeChips(selectedPaymentMode)
                // Copied to a local val so the null check can smart-cast it; a delegated property
                // can't be smart-cast.
                val qr = upiQrText
                if (selectedPaymentMode.value == "UPI" && qr != null) UpiQrImage(qr, rate)
            } else if (type != null) {
                Text("First hour: ${formatRupees(type.basePrice)}")
                Text("Each extra hour: ${formatRupees(type.hourlyRate)}")
            }
            Text(
                "Auto print ${if (autoPrint) "on" else "off"} · ${selectedPrinter?.name ?: "No printer selected"}",
                style = MaterialTheme.typography.bodySmall
            )
            // type!! holds because the button is enabled only when type is non-null.
            Button(
                onClick = {
                    submitting = true
                    viewModel.checkIn(vehicleNumber, type!!.code, selectedPaymentMode.value) { record, previewShown ->
                        if (!previewShown) {
                            // When no preview was shown, the check-in is complete, so the screen
                            // confirms and leaves. When a preview was shown, leaving waits for the
                            // dialog.
                            toast("Checked in ${recordTitle(record)}")
                            onNavigateBack()
                        }
                    }
                },
                enabled = type != null && !submitting,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Check in") }
        }
    }

    // The dialog sits outside the Scaffold and shows whenever the view model holds a preview.
    preview?.let { p ->
        TicketPreviewDialog(
            ticket = p.ticket,
            printing = printing,
            onPrint = {
                printing = true
                viewModel.printPreview { result ->
                    printing = false
                    // fold maps success to the sent message and failure to the exception's
                    // message. Only success dismisses and leaves, so a failed print keeps the
                    // dialog open for another try.
                    toast(result.fold({ "Ticket sent to printer" }, { "Print failed: ${it.message}" }))
                    if (result.isSuccess) {
                        viewModel.dismissPreview()
                        onNavigateBack()
                    }
                }
            },
            onClose = {
                viewModel.dismissPreview()
                onNavigateBack()
            }
        )
    }
}

/** Cash / UPI / Card choice, shared by check-in (FIXED billing) and checkout. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ParkingPaymentModeChips(selectedPaymentMode: MutableState<String>) {
    // Each chip is selected when the shared state equals its code, and tapping a chip sets that
    // code. Exactly one chip shows as chosen while the state holds CASH, UPI or CARD.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(
            selected = selectedPaymentMode.value == "CASH",
            onClick = SetCashPaymentMode(selectedPaymentMode),
            label = { Text("Cash") }
        )
        FilterChip(
            selected = selectedPaymentMode.value == "UPI",
            onClick = SetUpiPaymentMode(selectedPaymentMode),
            label = { Text("UPI") }
        )
        FilterChip(
            selected = selectedPaymentMode.value == "CARD",
            onClick = SetCardPaymentMode(selectedPaymentMode),
            label = { Text("Card") }
        )
    }
}
