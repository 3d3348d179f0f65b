package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.BillingModel
import com.quavotia.parkingapp.data.TicketResetMode
import com.quavotia.parkingapp.data.TicketSeries
import com.quavotia.parkingapp.data.VehicleType
import kotlinx.coroutines.flow.StateFlow

/**
 * Owner-managed settings (billing model, vehicle types, ticket series, UPI QR text).
 * Every change is persisted to preferences and triggers an immediate sync.
 */
interface SettingsRepository {
    val billingModel: StateFlow<BillingModel>
    val vehicleTypes: StateFlow<List<VehicleType>>
    val ticketSeries: StateFlow<TicketSeries>
    val upiQrText: StateFlow<String?>

    /** Replace the billing model and request a sync. */
    fun updateBillingModel(model: BillingModel)

    /** Add a vehicle type. Returns false if the derived code is empty or a type with it already exists. */
    fun addVehicleType(name: String, rate: Double?, basePrice: Double?, hourlyRate: Double?): Boolean
    /**
     * Removes the type with this code. The call is ignored when it would leave the list empty. An
     * unknown code changes nothing.
     */
    fun removeVehicleType(code: String)
    /**
     * Replaces types by matching code. Entries whose code is not already present are dropped, not
     * added.
     */
    fun updateVehicleTypes(updated: List<VehicleType>)

    /** Re-read the ticket series from prefs. */
    fun refreshTicketSeries()
    /**
     * Saves a new ticket series to prefs, publishes it again and requests a sync.
     */
    fun updateTicketSeries(prefix: String, nextNumber: Int, resetMode: TicketResetMode, phoneLetter: String)

    /** Set the UPI QR text and request a sync. */
    fun setUpiQrText(text: String?)
}
