/*
 * Collapses the plan tier dropdown by writing false into planExpanded, whatever its current value.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PlanExpandedDismissAction(
    private val planExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setPlanExpanded(planExpanded, false)
}
