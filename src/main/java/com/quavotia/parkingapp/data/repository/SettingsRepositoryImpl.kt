/*
 * Mirrors the owner settings kept in PreferencesManager as four StateFlows, each seeded from prefs
 * at construction. Every update method writes prefs first, then publishes the new value to its
 * flow, then asks SyncScheduler for an immediate sync. A background collector reloads all four
 * flows from prefs each time settingsApplied emits after its first value.
 */
package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.PreferencesManager
import com.quavotia.parkingapp.data.TicketResetMode
import com.quavotia.parkingapp.data.TicketSeries
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.data.sync.SyncScheduler
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

@Singleton
class SettingsRepositoryImpl @Inject constructor(
    private val prefs: PreferencesManager,
    private val syncScheduler: SyncScheduler
) : SettingsRepository {

    private val _billingModel = MutableStateFlow(prefs.billingModel)
    override val billingModel: StateFlow<BillingModel> = _billingModel.asStateFlow()

    private val _vehicleTypes = MutableStateFlow(prefs.vehicleTypes)
    override val vehicleTypes: StateFlow<List<VehicleType>> = _vehicleTypes.asStateFlow()

    private val _ticketSeries = MutableStateFlow(prefs.ticketSeries)
    override val ticketSeries: StateFlow<TicketSeries> = _ticketSeries.asStateFlow()

    private val _upiQrText = MutableStateFlow(prefs.upiQrText)
    override val upiQrText: StateFlow<String?> = _upiQrText.asStateFlow()

    init {
        // Reload the in-memory StateFlows whenever PreferencesManager signals
        // that settings were applied.
        // `drop(1)` skips the initial value we already loaded above.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            // This collector runs on its own scope for the lifetime of the singleton; nothing here
            // cancels it.
            prefs.settingsApplied.drop(1).collect {
                _billingModel.value = prefs.billingModel
                _vehicleTypes.value = prefs.vehicleTypes
                // The ticket series is reloaded through the same path the update method uses.
                refreshTicketSeries()
                _upiQrText.value = prefs.upiQrText
            }
        }
    }

    override fun updateBillingModel(model: BillingModel) {
        prefs.billingModel = model
        _billingModel.value = model
        syncScheduler.requestImmediateSync()
    }

    override fun addVehicleType(name: String, rate: Double?, basePrice: Double?, hourlyRate: Double?): Boolean {
        // Duplicates are detected by derived code, not by name, so two names that codeFor maps to
        // the same code cannot both be added.
        val code = VehicleType.codeFor(name)
        if (code.isEmpty()) return false
        if (_vehicleTypes.value.any { it.code == code }) return false

        val newType = VehicleType(
            code = code,
            name = name.trim(),
            rate = rate ?: prefs.rateOther, // default from OTHER rate
            basePrice = basePrice ?: prefs.basePrice,
            hourlyRate = hourlyRate ?: prefs.hourlyRate
        )
        // The new type is appended, so existing order is kept.
        saveVehicleTypes(_vehicleTypes.value + newType)
        return true
    }

    override fun removeVehicleType(code: String) {
        // An unknown code leaves the list unchanged, yet it is still saved and a sync is still
        // requested.
        val updated = _vehicleTypes.value.filter { it.code != code }
        if (updated.isNotEmpty()) saveVehicleTypes(updated) // always keep at least one
    }

    override fun updateVehicleTypes(updated: List<VehicleType>) {
        // Replace existing entries by code; codes not already present are ignored.
        val updatedByCode = updated.associateBy { it.code }
        // Existing order is kept and only known codes are replaced: existing [A, B] with updated
        // [B2, C] gives [A, B2]. If updated repeats a code, associateBy keeps the last one.
        val merged = _vehicleTypes.value.map { existing ->
            updatedByCode[existing.code] ?: existing
        }
        saveVehicleTypes(merged)
    }

    private fun saveVehicleTypes(types: List<VehicleType>) {
        // Shared by add, remove and update, so every list change is persisted, published and
        // synced in this order.
        prefs.vehicleTypes = types
        _vehicleTypes.value = types
        syncScheduler.requestImmediateSync()
    }

    override fun refreshTicketSeries() {
        _ticketSeries.value = prefs.ticketSeries
    }

    override fun updateTicketSeries(prefix: String, nextNumber: Int, resetMode: TicketResetMode, phoneLetter: String) {
        prefs.saveTicketSeries(prefix, nextNumber, resetMode, phoneLetter)
        // The flow is re-read from prefs after saving rather than built from the arguments.
        refreshTicketSeries()
        syncScheduler.requestImmediateSync()
    }

    override fun setUpiQrText(text: String?) {
        prefs.upiQrText = text
        _upiQrText.value = text
        syncScheduler.requestImmediateSync()
    }
}
