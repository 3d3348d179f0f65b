/*
 * Lists the lot's staff and opens dialogs to add, edit and remove members and to set the owner
 * PIN. StaffScreen holds every piece of dialog state and passes it, with the view model's flows,
 * to StaffLazyListContent and to the list helpers below, which only change those states. A true
 * flag or a non-null member opens its dialog, and resetting the state closes it. The view model's
 * error is cleared before a dialog opens, so any error a dialog shows comes from the current
 * attempt.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.Staff
import com.quavotia.parkingapp.data.StaffRole
import com.quavotia.parkingapp.ui.viewmodel.StaffViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffScreen(viewModel: StaffViewModel, onNavigateBack: () -> Unit) {
    // These flows stay as State objects instead of being unwrapped, so the list helpers read their
    // current value themselves.
    val staffState = viewModel.staff.collectAsState()
    val removedState = viewModel.removedStaff.collectAsState()
    val hasOwnerPinState = viewModel.hasOwnerPin.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val showAddState = remember { mutableStateOf(false) }
    // A non-null member opens the shared edit dialog for that member; it stays null while adding.
    val editingState = remember { mutableStateOf<Staff?>(null) }
    // Holds the member awaiting confirmation of removal; null means no confirmation is showing.
    val confirmRemoveState = remember { mutableStateOf<Staff?>(null) }
    val showOwnerPinState = remember { mutableStateOf(false) }
    val showRemovedState = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Staff") },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, "Back") } }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = {
                    viewModel.clearError()
                    showAddState.setShowAdd(true)
                }
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
                Text("Add staff")
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            // Room under the last row, so "Add staff" never covers its buttons.
            contentPadding = PaddingValues(bottom = 88.dp),
            // No current user means no staff are configured, so the account owner is operating.
            content = StaffLazyListContent(
                currentUser?.isOwner ?: true, hasOwnerPinState, viewModel, showOwnerPinState, staffState,
                editingState, confirmRemoveState, removedState, showRemovedState
            )
        )
    }

    // One dialog serves both add and edit. With both states set, the edit takes precedence,
    // because the dialog reads editingState.
    if (showAddState.value || editingState.value != null) StaffEditDialog(viewModel, showAddState, editingState)
    // The member is captured for both buttons, so Remove acts on the member that was confirmed.
    confirmRemoveState.value?.let { member ->
        AlertDialog(
            onDismissRequest = StaffConfirmDismiss(confirmRemoveState),
            confirmButton = { TextButton(onClick = StaffConfirmRemove(viewModel, member, confirmRemoveState)) { Text("Remove staff") } },
            dismissButton = { TextButton(onClick = StaffConfirmDismiss(confirmRemoveState)) { Text("Cancel") } },
            title = { Text("Remove ${member.name}?") },
            text = { Text("Their PIN stops working. You can restore them from the removed list.") }
        )
    }
    if (showOwnerPinState.value) OwnerPinDialog(viewModel, showOwnerPinState)
}

/** Add (editing == null) or edit a member; a blank PIN on edit keeps the current one. */
@Composable
private fun StaffEditDialog(viewModel: StaffViewModel, showAddState: MutableState<Boolean>, editingState: MutableState<Staff?>) {
    // Null means adding; this value picks the title, the PIN label and what save receives as the
    // existing member.
    val existing = editingState.value
    val error by viewModel.error.collectAsState()
    val busy by viewModel.busy.collectAsState()
    // Keyed on the member being edited, so switching to another member refills name and role. The
    // PIN always starts blank, even when editing.
    var name by remember(existing) { mutableStateOf(existing?.name.orEmpty()) }
    var pin by remember(existing) { mutableStateOf("") }
    var role by remember(existing) { mutableStateOf(existing?.role ?: StaffRole.ATTENDANT) }
    // The plain dismiss is what save receives; the cancel paths below also clear the error before
    // closing.
    val dismiss = AddDismissAction(showAddState, editingState)
    // Closing without saving drops the error, so the next opening starts clean.
    val cancel = {
        viewModel.clearError()
        dismiss()
    }
    AlertDialog(
        onDismissRequest = cancel,
        title = { Text(if (existing == null) "New staff member" else "Edit staff member") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name") }, singleLine = true)
                PinField(pin, { pin = it }, if (existing == null) "PIN (4-6 digits)" else "New PIN (blank keeps current)")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per role in StaffRole.ALL, labelled by StaffRole.label. A new
                    // member starts as ATTENDANT.
                    StaffRole.ALL.forEach { r ->
                        FilterChip(selected = role == r, onClick = { role = r }, label = { Text(StaffRole.label(r)) })
                    }
                }
                // The error comes from the view model and stays until clearError runs or the view
                // model replaces it.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = { viewModel.save(existing, name, pin, role, dismiss) }, enabled = !busy) { Text("Save") } },
        dismissButton = { TextButton(onClick = cancel) { Text("Cancel") } }
    )
}

@Composable
private fun OwnerPinDialog(viewModel: StaffViewModel, showOwnerPinState: MutableState<Boolean>) {
    val error by viewModel.error.collectAsState()
    val busy by viewModel.busy.collectAsState()
    // Remembered without a key but shown only under a flag, so each time the dialog opens, both
    // fields start empty.
    var pin by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    val dismiss = StaffOwnerPinDismiss(showOwnerPinState)
    val cancel = {
        viewModel.clearError()
        dismiss()
    }
    AlertDialog(
        onDismissRequest = cancel,
        title = { Text("Owner PIN") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PinField(pin, { pin = it }, "PIN (4-6 digits)")
                PinField(confirm, { confirm = it }, "Confirm PIN")
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = { viewModel.setOwnerPin(pin, confirm, dismiss) }, enabled = !busy) { Text("Save") } },
        dismissButton = { TextButton(onClick = cancel) { Text("Cancel") } }
    )
}

@Composable
private fun PinField(value: String, onValueChange: (String) -> Unit, label: String) {
    // The digits are masked on screen and a numeric keyboard is used. No length limit or filter is
    // applied here.
    OutlinedTextField(
        value = value, onValueChange = onValueChange, label = { Text(label) }, singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
    )
}

// ----- Helpers the list pieces call ---------------------------------------------------------------

internal fun MutableState<Boolean>.setShowAdd(show: Boolean) { value = show }
/**
 * These wrappers only assign or read the value; staffList and removedList behave the same and
 * differ only in name.
 */
internal fun MutableState<Staff?>.setEditing(member: Staff?) { value = member }
internal fun MutableState<Staff?>.setConfirmRemove(member: Staff?) { value = member }
internal fun MutableState<Boolean>.setShowOwnerPin(show: Boolean) { value = show }
internal fun State<List<Staff>>.staffList(): List<Staff> = value
internal fun State<List<Staff>>.removedList(): List<Staff> = value
internal fun State<Boolean>.isShowRemoved(): Boolean = value

/** The owner's own PIN row; only the owner sees it. */
internal fun LazyListScope.ownerPinItem(
    isOwner: Boolean,
    hasOwnerPinState: State<Boolean>,
    viewModel: StaffViewModel,
    showOwnerPinState: MutableState<Boolean>,
) {
    // For a non-owner, no item is added at all, so the list has no owner PIN row.
    if (!isOwner) return
    // A fixed key keeps this row's identity stable while staff rows around it change.
    item(key = "owner_pin") {
        ListItem(
            headlineContent = { Text("Owner PIN") },
            supportingContent = { Text(if (hasOwnerPinState.value) "Set" else "Not set") },
            trailingContent = {
                TextButton(
                    onClick = {
                        viewModel.clearError()
                        showOwnerPinState.setShowOwnerPin(true)
                    }
                ) {
                    // The button text and the supporting line both follow hasOwnerPinState, so
                    // setting a PIN turns "Set" into "Change".
                    Text(if (hasOwnerPinState.value) "Change owner PIN" else "Set owner PIN")
                }
            }
        )
    }
}

/**
 * The hint about the owner PIN is appended only while none is set, so the owner is not left
 * without a PIN of their own.
 */
internal fun LazyListScope.emptyStaffItem(hasOwnerPinState: State<Boolean>) {
    item(key = "empty") {
        Text(
            "No staff yet. Add staff so each person unlocks the app with their own PIN." +
                if (hasOwnerPinState.value) "" else " Set an owner PIN first so you can unlock it too.",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

internal fun LazyListScope.removedHeaderItem(showRemovedState: MutableState<Boolean>, removedState: State<List<Staff>>) {
    // Tapping flips the flag that shows or hides the removed members. The count always reflects
    // the full removed list.
    item(key = "removed_header") {
        TextButton(onClick = { showRemovedState.value = !showRemovedState.value }, modifier = Modifier.padding(horizontal = 8.dp)) {
            Text("Removed (${removedState.removedList().size})")
        }
    }
}

@Composable
internal fun StaffHeadline(member: Staff) = Text(member.name)

@Composable
internal fun StaffSupporting(member: Staff) = Text(StaffRole.label(member.role))

@Composable
internal fun StaffLeadingIcon() = Icon(Icons.Default.Person, contentDescription = null)

@Composable
internal fun StaffActions(
    member: Staff,
    viewModel: StaffViewModel,
    editingState: MutableState<Staff?>,
    confirmRemoveState: MutableState<Staff?>,
) {
    // Edit clears the error before it opens the dialog. Remove only opens the confirmation, which
    // shows no error text.
    Row {
        TextButton(
            onClick = {
                viewModel.clearError()
                editingState.setEditing(member)
            }
        ) { Text("Edit") }
        TextButton(onClick = { confirmRemoveState.setConfirmRemove(member) }) { Text("Remove") }
    }
}

/**
 * Label for the action that brings a member back from the removed list.
 */
@Composable
internal fun RestoreLabel() = Text("Restore")
