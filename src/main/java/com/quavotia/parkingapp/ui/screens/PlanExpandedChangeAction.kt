/*
 * Writes the dropdown's requested expanded value into planExpanded, so the menu opens or closes as
 * asked.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.runtime.MutableState

internal class PlanExpandedChangeAction(
    private val planExpanded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) = setPlanExpanded(planExpanded, expanded)
}
