/*
 * Backs an admin screen that lists tenants and license keys, shows one selected tenant's billing
 * subscription, and grants, extends or cancels it. Each piece of state is a private
 * MutableStateFlow exposed read-only and filled from SubscriptionRepository results inside
 * viewModelScope. All loads except the license key load raise a flag around their repository call.
 * Grant and cancel act on the tenant chosen through selectTenant, then re-fetch its subscription.
 * Write actions report back through an onResult callback with a message. Failed loads keep the
 * previous value.
 */
package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.BillingSubscriptionDto
import com.quavotia.parkingapp.data.repository.LicenseKeySummary
import com.quavotia.parkingapp.data.repository.SubscriptionRepository
import com.quavotia.parkingapp.data.repository.TenantSummary
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AdminViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val subscriptionRepository: SubscriptionRepository
) : ViewModel() {

    private val _tenants = MutableStateFlow<List<TenantSummary>>(emptyList())
    val tenants: StateFlow<List<TenantSummary>> = _tenants.asStateFlow()

    private val _isLoadingTenants = MutableStateFlow(false)
    val isLoadingTenants: StateFlow<Boolean> = _isLoadingTenants.asStateFlow()

    /**
     * Grant and cancel act on this tenant; while it is null they return at once and never call
     * onResult.
     */
    private val _selectedTenant = MutableStateFlow<TenantSummary?>(null)
    val selectedTenant: StateFlow<TenantSummary?> = _selectedTenant.asStateFlow()

    private val _selectedSubscription = MutableStateFlow<BillingSubscriptionDto?>(null)
    val selectedSubscription: StateFlow<BillingSubscriptionDto?> = _selectedSubscription.asStateFlow()

    private val _isLoadingSubscription = MutableStateFlow(false)
    val isLoadingSubscription: StateFlow<Boolean> = _isLoadingSubscription.asStateFlow()

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    private val _licenseKeys = MutableStateFlow<List<LicenseKeySummary>>(emptyList())
    val licenseKeys: StateFlow<List<LicenseKeySummary>> = _licenseKeys.asStateFlow()

    private val _isGeneratingKey = MutableStateFlow(false)
    val isGeneratingKey: StateFlow<Boolean> = _isGeneratingKey.asStateFlow()

    /**
     * Both loads launch concurrently; neither waits for the other.
     */
    init {
        loadTenants()
        loadLicenseKeys()
    }

    fun loadLicenseKeys() {
        viewModelScope.launch {
            // On failure the previous key list stays and no error is surfaced.
            subscriptionRepository.listLicenseKeys().onSuccess { keys -> _licenseKeys.value = keys }
        }
    }

    fun generateLicenseKey(durationDays: Int, note: String?, onResult: (String?, String) -> Unit) {
        // Read once, before launching; anyone not in the SignedIn state is recorded as "unknown".
        val email = (authRepository.authState.value as? AuthUiState.SignedIn)?.email ?: "unknown"
        viewModelScope.launch {
            _isGeneratingKey.value = true
            subscriptionRepository.generateLicenseKey(durationDays, note, email)
                .onSuccess { key ->
                    loadLicenseKeys()
                    // loadLicenseKeys only launches a new coroutine, so the list may not yet
                    // contain the new key when this callback runs.
                    onResult(key, "Key generated.")
                }
                .onFailure { e -> onResult(null, e.message ?: "Failed to generate key.") }
            // Runs after either branch, so the flag clears on success and on failure.
            _isGeneratingKey.value = false
        }
    }

    fun loadTenants() {
        viewModelScope.launch {
            _isLoadingTenants.value = true
            // On success the list is sorted by name before publishing; on failure the old list
            // stays and the flag is still cleared.
            subscriptionRepository.listTenants()
                .onSuccess { list -> _tenants.value = list.sortedBy { it.name } }
            _isLoadingTenants.value = false
        }
    }

    fun selectTenant(tenant: TenantSummary) {
        _selectedTenant.value = tenant
        // Cleared first so the previous tenant's subscription is not shown while the new one
        // loads; it stays null if the fetch fails.
        _selectedSubscription.value = null
        viewModelScope.launch {
            _isLoadingSubscription.value = true
            subscriptionRepository.getBillingSubscription(tenant.tenantId)
                .onSuccess { dto -> _selectedSubscription.value = dto }
            _isLoadingSubscription.value = false
        }
    }

    fun grantOrExtendSubscription(
        planTier: String,
        currentPeriodEnd: Long,
        paymentMode: String,
        notes: String?,
        onResult: (Boolean, String) -> Unit
    ) {
        // The tenant is captured now, so selecting another tenant during the save does not change
        // which one is written.
        val tenant = _selectedTenant.value ?: return
        val adminEmail = (authRepository.authState.value as? AuthUiState.SignedIn)?.email ?: "unknown"
        viewModelScope.launch {
            _isSaving.value = true
            subscriptionRepository.grantSubscription(
                tenantId = tenant.tenantId,
                planTier = planTier,
                currentPeriodEnd = currentPeriodEnd,
                paymentMode = paymentMode,
                notes = notes,
                grantedBy = adminEmail
            ).onSuccess {
                // Refresh subscription details
                subscriptionRepository.getBillingSubscription(tenant.tenantId)
                    .onSuccess { dto -> _selectedSubscription.value = dto }
                // The refresh above suspends until done, so the shown subscription is updated
                // before this callback, yet success is reported even if the refresh failed.
                onResult(true, "Subscription granted.")
            }.onFailure { e ->
                onResult(false, e.message ?: "Failed to grant subscription.")
            }
            _isSaving.value = false
        }
    }

    fun cancelSubscription(onResult: (Boolean, String) -> Unit) {
        val tenant = _selectedTenant.value ?: return
        viewModelScope.launch {
            _isSaving.value = true
            subscriptionRepository.cancelSubscription(tenant.tenantId)
                .onSuccess {
                    // Same refresh-then-report order as in grantOrExtendSubscription.
                    subscriptionRepository.getBillingSubscription(tenant.tenantId)
                        .onSuccess { dto -> _selectedSubscription.value = dto }
                    onResult(true, "Subscription cancelled.")
                }.onFailure { e ->
                    onResult(false, e.message ?: "Failed to cancel subscription.")
                }
            // The saving flag is shared with grantOrExtendSubscription, so either action's
            // completion clears it.
            _isSaving.value = false
        }
    }
}
