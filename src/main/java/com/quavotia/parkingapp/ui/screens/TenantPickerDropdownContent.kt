/*
 * Renders a read-only client picker as the content of an exposed dropdown box, listing every
 * tenant in the menu. The caller owns the expanded flag, and this code only ever sets it to false,
 * so opening the menu depends on the enclosing box. Picking a tenant reports it through onSelect
 * and then closes the menu.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quavotia.parkingapp.data.repository.TenantSummary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.TenantPickerDropdownContent(
    selectedTenant: TenantSummary?,
    expanded: MutableState<Boolean>,
    tenants: List<TenantSummary>,
    onSelect: (TenantSummary) -> Unit,
) {
    // The empty onValueChange with readOnly keeps typing from changing the text, and menuAnchor
    // positions the menu against this field.
    OutlinedTextField(
        value = selectedTenant?.name ?: "Select a client",
        onValueChange = {},
        readOnly = true,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        trailingIcon = {},
        shape = RoundedCornerShape(10.dp),
    )
    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = remember { { expanded.value = false } },
    ) {
        // An empty list shows one placeholder item, and clicking it only closes the menu.
        if (tenants.isEmpty()) {
            DropdownMenuItem(
                text = { Text("No clients available") },
                onClick = remember { { expanded.value = false } },
            )
        }
        tenants.forEach { tenant ->
            DropdownMenuItem(
                text = { Text(tenant.name) },
                onClick = remember(onSelect, tenant) {
                    {
                        onSelect(tenant)
                        expanded.value = false
                    }
                },
            )
        }
    }
}
