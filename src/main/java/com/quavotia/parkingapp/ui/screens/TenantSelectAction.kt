/*
 * Adapter that passes a chosen TenantSummary to AdminViewModel.selectTenant, so it can be handed
 * around as a plain (TenantSummary) -> Unit.
 */
package com.quavotia.parkingapp.ui.screens

import com.quavotia.parkingapp.data.repository.TenantSummary
import com.quavotia.parkingapp.ui.viewmodel.AdminViewModel

internal class TenantSelectAction(private val viewModel: AdminViewModel) : (TenantSummary) -> Unit {
    override fun invoke(tenant: TenantSummary) {
        viewModel.selectTenant(tenant)
    }
}
