/*
 * Builds the staff list's lazy content from shared Compose state, in a fixed order. Owner PIN
 * content comes first, then an empty notice when there is no active staff, then one row per active
 * member with its actions. Last comes a removed-members section whose header appears only when
 * that list is non-empty and whose rows appear only while the show-removed flag is true. Each
 * piece is a LazyListScope extension fed the same states, so the class is just the ordering.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.ListItem
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.quavotia.parkingapp.data.Staff
import com.quavotia.parkingapp.ui.viewmodel.StaffViewModel

internal class StaffLazyListContent(
    private val isOwner: Boolean,
    private val hasOwnerPinState: State<Boolean>,
    private val viewModel: StaffViewModel,
    private val showOwnerPinState: MutableState<Boolean>,
    private val staffState: State<List<Staff>>,
    private val editingState: MutableState<Staff?>,
    private val confirmRemoveState: MutableState<Staff?>,
    private val removedState: State<List<Staff>>,
    private val showRemovedState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.ownerPinItem(isOwner, hasOwnerPinState, viewModel, showOwnerPinState)
        // The notice is added alongside staffItems, not instead of it; with an empty list
        // staffItems simply adds no rows.
        if (staffState.staffList().isEmpty()) {
            scope.emptyStaffItem(hasOwnerPinState)
        }
        scope.staffItems(staffState, editingState, confirmRemoveState, viewModel)
        // Both header and rows are skipped when nothing has been removed, so the toggle never
        // shows for an empty section.
        if (removedState.removedList().isNotEmpty()) {
            scope.removedHeaderItem(showRemovedState, removedState)
            if (showRemovedState.isShowRemoved()) {
                scope.removedItems(removedState, viewModel)
            }
        }
    }
}

private fun LazyListScope.staffItems(
    staffState: State<List<Staff>>,
    editingState: MutableState<Staff?>,
    confirmRemoveState: MutableState<Staff?>,
    viewModel: StaffViewModel,
) {
    // Keying by id keeps each row's composition state with its member when rows shift after an
    // edit or removal.
    items(staffState.staffList(), key = { it.id }) { member ->
        ListItem(
            headlineContent = { StaffHeadline(member) },
            supportingContent = { StaffSupporting(member) },
            leadingContent = { StaffLeadingIcon() },
            trailingContent = { StaffActions(member, viewModel, editingState, confirmRemoveState) },
        )
        // Only active rows end with a divider; the removed rows below have none.
        Divider()
    }
}

// Removed staff members are listed with a button that brings them back.
private fun LazyListScope.removedItems(
    removedState: State<List<Staff>>,
    viewModel: StaffViewModel,
) {
    // Restore is called directly from the button, with no confirmation state as removal uses.
    items(removedState.removedList(), key = { it.id }) { member ->
        ListItem(
            headlineContent = { StaffHeadline(member) },
            supportingContent = { StaffSupporting(member) },
            trailingContent = {
                TextButton(onClick = { viewModel.restore(member) }) {
                    RestoreLabel()
                }
            },
        )
    }
}
