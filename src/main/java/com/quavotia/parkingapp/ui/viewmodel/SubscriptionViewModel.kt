/*
 * Tracks the signed-in tenant's billing subscription and turns it into a UI state that gates
 * access. On each auth change, a signed-out user or a platform admin gets NotApplicable. Any other
 * signed-in user gets a load: first from a SharedPreferences copy, then from the repository. A
 * minute-long loop then re-derives the state from the held subscription, fetching again only while
 * none is held. Redeeming a license key refreshes the subscription before the caller's callback
 * runs.
 */
package com.quavotia.parkingapp.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quavotia.parkingapp.data.repository.AuthRepository
import com.quavotia.parkingapp.data.repository.AuthUiState
import com.quavotia.parkingapp.data.repository.BillingSubscriptionDto
import com.quavotia.parkingapp.data.repository.SubscriptionRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

@HiltViewModel
class SubscriptionViewModel @Inject constructor(
    @ApplicationContext context: Context,
    private val authRepository: AuthRepository,
    private val subscriptionRepository: SubscriptionRepository
) : ViewModel() {
    /**
     * Last subscription known for the current tenant, shared by the loop, both refresh paths and
     * applyAccessState; null means nothing is known yet, which makes the loop fetch again.
     */
    private var cachedSubscription: BillingSubscriptionDto? = null
    private val _subscriptionState = MutableStateFlow<SubscriptionUiState>(SubscriptionUiState.Loading)
    val subscriptionState: StateFlow<SubscriptionUiState> = _subscriptionState.asStateFlow()
    private val cachePrefs = context.getSharedPreferences("subscription_cache", Context.MODE_PRIVATE)

    init {
        viewModelScope.launch {
            // collectLatest cancels the previous collector, including its endless loop, whenever
            // auth state changes, so only one tenant's loop runs at a time.
            authRepository.authState.collectLatest { authState ->
                if (authState !is AuthUiState.SignedIn || authState.isPlatformAdmin) {
                    cachedSubscription = null
                    _subscriptionState.value = SubscriptionUiState.NotApplicable
                    return@collectLatest
                }

                refresh(authState.tenantId)

                // Re-evaluate every minute; fetch again only while nothing is known yet.
                while (isActive) {
                    delay(60_000)
                    if (cachedSubscription == null) {
                        refresh(authState.tenantId)
                    } else {
                        applyAccessState(cachedSubscription)
                    }
                }
            }
        }
    }

    fun refresh() {
        // Signed-out users and platform admins are skipped here, matching the NotApplicable state
        // that init sets for them.
        val authState = authRepository.authState.value as? AuthUiState.SignedIn ?: return

        if (authState.isPlatformAdmin) {
            return
        }

        viewModelScope.launch {
            refresh(authState.tenantId)
        }
    }

    fun redeemLicenseKey(licenseKey: String, onResult: (Boolean, String) -> Unit) {
        // When no user is signed in, onResult is never called.
        val authState = authRepository.authState.value as? AuthUiState.SignedIn ?: return
        if (licenseKey.isBlank()) {
            onResult(false, "Enter the license key.")
            return
        }

        viewModelScope.launch {
            val result = subscriptionRepository.redeemLicenseKey(licenseKey)
            if (result.isSuccess) {
                // The refresh completes before onResult, so the state already reflects the new
                // license when the caller hears of success.
                refresh(authState.tenantId)
                onResult(true, "License activated.")
                return@launch
            }

            onResult(false, result.exceptionOrNull().toUserMessage())
        }
    }

    private suspend fun refresh(tenantId: String) {
        // Loading is shown only while nothing is held; later refreshes keep the current state
        // visible until the fetch finishes.
        if (cachedSubscription == null) {
            cachedSubscription = readCachedSubscription(tenantId)
            _subscriptionState.value = SubscriptionUiState.Loading
        }

        // A null result means no subscription exists, so ensureSubscription is called and the
        // fetch repeated; any failure leaves cachedSubscription unchanged, so offline starts fall
        // back to the stored copy.
        subscriptionRepository.getBillingSubscription(tenantId).mapCatching { loaded ->
            loaded ?: run {
                subscriptionRepository.ensureSubscription().getOrThrow()
                subscriptionRepository.getBillingSubscription(tenantId).getOrThrow()
            }
        }.onSuccess { loaded ->
            if (loaded != null) {
                cachedSubscription = loaded
                writeCachedSubscription(loaded)
            }
        }

        // This runs whether or not the fetch succeeded; with no stored copy and a failed fetch the
        // state becomes Locked(null).
        applyAccessState(cachedSubscription)
    }

    private fun applyAccessState(subscription: BillingSubscriptionDto?) {
        _subscriptionState.value = when {
            subscription == null -> SubscriptionUiState.Locked(null)
            subscription.isLocked -> SubscriptionUiState.Locked(subscription)
            // Locked is checked first. Otherwise, with WARNING_DAYS 3, daysLeft 3 gives Warning
            // and daysLeft 4 gives Ok unless isInGrace; a null daysLeft warns only in grace.
            subscription.isInGrace || subscription.daysLeft.let { it != null && it <= WARNING_DAYS } ->
                SubscriptionUiState.Warning(subscription)
            else -> SubscriptionUiState.Ok(subscription)
        }
    }

    private fun readCachedSubscription(tenantId: String): BillingSubscriptionDto? {
        // Only one tenant's copy is stored, so another tenant's entry is ignored; a missing status
        // also yields null, and -1 marks absent timestamps.
        if (cachePrefs.getString("tenantId", null) != tenantId) return null
        return BillingSubscriptionDto(
            tenantId = tenantId,
            planTier = cachePrefs.getString("planTier", "BASIC") ?: "BASIC",
            status = cachePrefs.getString("status", null) ?: return null,
            currentPeriodEnd = cachePrefs.getLong("currentPeriodEnd", -1L).takeIf { it >= 0 },
            graceUntil = cachePrefs.getLong("graceUntil", -1L).takeIf { it >= 0 },
            null,
            null,
            null
        )
    }

    /**
     * This overwrites the single stored slot; apply commits asynchronously.
     */
    private fun writeCachedSubscription(subscription: BillingSubscriptionDto) {
        cachePrefs.edit()
            .putString("tenantId", subscription.tenantId)
            .putString("planTier", subscription.planTier)
            .putString("status", subscription.status)
            .putLong("currentPeriodEnd", subscription.currentPeriodEnd ?: -1L)
            .putLong("graceUntil", subscription.graceUntil ?: -1L)
            .apply()
    }

    /**
     * Substrings are tested in order, so a message matching several patterns gets the first;
     * unmatched non-blank messages pass through unchanged.
     */
    private fun Throwable?.toUserMessage(): String {
        val message = this?.message.orEmpty()
        return when {
            message.contains("already been used", ignoreCase = true) -> "This license key has already been used."
            message.contains("Invalid license key", ignoreCase = true) -> "Invalid license key. Check and try again."
            message.contains("network", ignoreCase = true) || message.contains("Unable to resolve host", ignoreCase = true) ->
                "No internet connection. Connect and try again."
            message.isBlank() -> "Could not activate the license. Try again."
            else -> message
        }
    }

    companion object {
        const val SUPPORT_PHONE = "5550100000"
        const val WARNING_DAYS = 3
    }
}
