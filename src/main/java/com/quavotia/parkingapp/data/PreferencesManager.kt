package com.quavotia.parkingapp.data

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Local app preferences, including the tenant's shared settings. */
class PreferencesManager(context: Context) {

    companion object {
        const val DEFAULT_LOCATION_ID = "default"
        /** Base key of the per-model sync cursors. */
        private const val KEY_LAST_PULLED_AT = "sync_last_pulled_at"

        private const val KEY_BILLING_MODEL = "billing_model"
        private const val KEY_RATE_2WHEELER = "rate_2wheeler"
        private const val KEY_RATE_4WHEELER = "rate_4wheeler"
        private const val KEY_RATE_OTHER = "rate_other"
        private const val KEY_BASE_PRICE = "base_price"
        private const val KEY_HOURLY_RATE = "hourly_rate"
        private const val KEY_VEHICLE_TYPES = "vehicle_types"

        /**
         * The tenant id is appended directly after the trailing underscore.
         */
        private const val KEY_OWNER_PIN_HASH = "owner_pin_hash_"

        private const val KEY_BT_PRINTER_MAC = "bt_printer_mac"
        private const val KEY_BT_PRINTER_NAME = "bt_printer_name"
        private const val KEY_PAPER_WIDTH_MM = "paper_width_mm"
        private const val KEY_PRINT_PREVIEW = "print_preview"
        private const val KEY_AUTO_PRINT = "auto_print"

        private const val KEY_RECEIPT_BUSINESS_NAME = "receipt_business_name"
        private const val KEY_RECEIPT_ADDRESS = "receipt_address"
        const val DEFAULT_BUSINESS_NAME = "KT Parking"

        private const val KEY_TICKET_PREFIX = "ticket_prefix"
        private const val KEY_TICKET_NEXT = "ticket_next_number"
        private const val KEY_TICKET_RESET_MODE = "ticket_reset_mode"
        private const val KEY_TICKET_PERIOD = "ticket_period"
        private const val KEY_TICKET_PHONE_LETTER = "ticket_phone_letter"
        const val DEFAULT_TICKET_PREFIX = "KT-"

        private const val KEY_UPI_QR_TEXT = "upi_qr_text"

        /** Sync model name of the shared settings row. */
        const val SETTINGS_MODEL = "TenantSettings"

        private const val KEY_SETTINGS_TENANT = "settings_tenant_id"
        private const val KEY_SETTINGS_DIRTY = "settings_dirty"
        private const val KEY_SETTINGS_EDIT_COUNT = "settings_edit_count"

        /** A local edit awaits push. */
        private const val DIRTY_EDIT = "EDIT"

        /** Existing local settings await promotion after the first bind. */
        private const val DIRTY_SEED = "SEED"

        // Shared-settings prefs keys (owner-edited, cross-device via TenantSettings).
        private val SHARED_KEYS = listOf(
            KEY_BILLING_MODEL,
            KEY_RATE_2WHEELER, KEY_RATE_4WHEELER, KEY_RATE_OTHER,
            KEY_VEHICLE_TYPES, KEY_BASE_PRICE, KEY_HOURLY_RATE,
            KEY_RECEIPT_BUSINESS_NAME, KEY_RECEIPT_ADDRESS,
            KEY_TICKET_PREFIX, KEY_TICKET_RESET_MODE,
            KEY_UPI_QR_TEXT,
        )
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("parking_app_prefs", Context.MODE_PRIVATE)

    /**
     * Bumped each time the settings tenant is bound or a remote settings row is adopted, so
     * an open settings screen can reload its fields.
     */
    private val _settingsApplied = MutableStateFlow(0)
    /**
     * Only the value change matters to observers, not the number itself.
     */
    val settingsApplied: StateFlow<Int> = _settingsApplied.asStateFlow()

    // Billing model
    var billingModel: BillingModel
        get() {
            // An unknown stored name, such as one from a pulled row, falls back to FIXED instead
            // of failing.
            val name = prefs.getString(KEY_BILLING_MODEL, BillingModel.FIXED.name) ?: BillingModel.FIXED.name
            return try {
                BillingModel.valueOf(name)
            } catch (e: Exception) {
                BillingModel.FIXED
            }
        }
        set(value) = edited { it.putString(KEY_BILLING_MODEL, value.name) }

    // Per-vehicle base rates
    var rate2Wheeler: Double
        get() = prefs.getFloat(KEY_RATE_2WHEELER, 20.0f).toDouble()
        set(value) = edited { it.putFloat(KEY_RATE_2WHEELER, value.toFloat()) }

    var rate4Wheeler: Double
        get() = prefs.getFloat(KEY_RATE_4WHEELER, 30.0f).toDouble()
        set(value) = edited { it.putFloat(KEY_RATE_4WHEELER, value.toFloat()) }

    var rateOther: Double
        get() = prefs.getFloat(KEY_RATE_OTHER, 50.0f).toDouble()
        set(value) = edited { it.putFloat(KEY_RATE_OTHER, value.toFloat()) }

    // HOURLY model: the first hour
    var basePrice: Double
        get() = prefs.getFloat(KEY_BASE_PRICE, 30.0f).toDouble()
        set(value) = edited { it.putFloat(KEY_BASE_PRICE, value.toFloat()) }

    // HOURLY model: each extra hour
    var hourlyRate: Double
        get() = prefs.getFloat(KEY_HOURLY_RATE, 10.0f).toDouble()
        set(value) = edited { it.putFloat(KEY_HOURLY_RATE, value.toFloat()) }

    // Vehicle types
    var vehicleTypes: List<VehicleType>
        get() {
            // Missing, unparsable or empty JSON falls back to the three built-in types.
            val json = prefs.getString(KEY_VEHICLE_TYPES, null) ?: return defaultVehicleTypes
            return runCatching { VehicleType.fromJson(json, basePrice, hourlyRate) }
                .getOrNull()?.takeIf { it.isNotEmpty() } ?: defaultVehicleTypes
        }
        set(value) = edited { it.putString(KEY_VEHICLE_TYPES, VehicleType.toJson(value)) }

    /**
     * Rebuilt on each read, so the defaults follow the current rates.
     */
    private val defaultVehicleTypes: List<VehicleType>
        get() = listOf(
            VehicleType("2-WHEELER", "2-Wheeler", rate2Wheeler, basePrice, hourlyRate),
            VehicleType("4-WHEELER", "4-Wheeler", rate4Wheeler, basePrice, hourlyRate),
            VehicleType("OTHER", "Other", rateOther, basePrice, hourlyRate),
        )

    /**
     * Codes not in the list get a type priced at rateOther.
     */
    fun vehicleTypeFor(code: String): VehicleType =
        vehicleTypes.firstOrNull { it.code == code }
            ?: VehicleType(code, vehicleTypeLabel(code), rateOther, basePrice, hourlyRate)

    /**
     * Sync cursor per remote model; 0 when nothing was pulled yet. ParkingRecord uses the
     * base key, every other model a key suffixed with its name.
     */
    var lastPulledAt: Long
        get() = prefs.getLong(KEY_LAST_PULLED_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_PULLED_AT, value).apply()

    /**
     * ParkingRecord shares the base key with lastPulledAt, so both accessors move the same cursor.
     */
    fun lastPulledAt(modelName: String): Long =
        if (modelName == "ParkingRecord") lastPulledAt
        else prefs.getLong("${KEY_LAST_PULLED_AT}_$modelName", 0L)

    fun setLastPulledAt(modelName: String, value: Long) {
        if (modelName == "ParkingRecord") {
            lastPulledAt = value
        } else {
            prefs.edit().putLong("${KEY_LAST_PULLED_AT}_$modelName", value).apply()
        }
    }

    /**
     * Keyed per tenant, so binding another tenant leaves each tenant's PIN hash in place.
     */
    fun getOwnerPinHash(tenantId: String): String? =
        prefs.getString("$KEY_OWNER_PIN_HASH$tenantId", null)

    fun setOwnerPinHash(tenantId: String, hash: String) =
        edited { it.putString("$KEY_OWNER_PIN_HASH$tenantId", hash) }

    fun clearOwnerPinHash(tenantId: String) =
        edited { it.remove("$KEY_OWNER_PIN_HASH$tenantId") }

    // Thermal printer
    var btPrinterMac: String?
        get() = prefs.getString(KEY_BT_PRINTER_MAC, null)
        set(value) = prefs.edit().putString(KEY_BT_PRINTER_MAC, value).apply()

    var btPrinterName: String?
        get() = prefs.getString(KEY_BT_PRINTER_NAME, null)
        set(value) = prefs.edit().putString(KEY_BT_PRINTER_NAME, value).apply()

    /** Paper width in millimetres (default 58). */
    var paperWidthMm: Int
        get() = prefs.getInt(KEY_PAPER_WIDTH_MM, 58)
        set(value) = prefs.edit().putInt(KEY_PAPER_WIDTH_MM, value).apply()

    // Receipt header
    var receiptBusinessName: String
        get() = prefs.getString(KEY_RECEIPT_BUSINESS_NAME, null) ?: DEFAULT_BUSINESS_NAME
        set(value) = edited { it.putString(KEY_RECEIPT_BUSINESS_NAME, value) }

    var receiptAddress: String
        get() = prefs.getString(KEY_RECEIPT_ADDRESS, null) ?: ""
        set(value) = edited { it.putString(KEY_RECEIPT_ADDRESS, value) }

    /** Text encoded in the UPI payment QR; setting null removes it. */
    var upiQrText: String?
        get() = prefs.getString(KEY_UPI_QR_TEXT, null)
        set(value) = edited {
            if (value != null) it.putString(KEY_UPI_QR_TEXT, value) else it.remove(KEY_UPI_QR_TEXT)
        }

    /** Auto-print receipts (default ON). */
    var autoPrint: Boolean
        get() = prefs.getBoolean(KEY_AUTO_PRINT, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_PRINT, value).apply()

    /** Show the receipt preview before printing (default OFF). */
    var printPreview: Boolean
        get() = prefs.getBoolean(KEY_PRINT_PREVIEW, false)
        set(value) = prefs.edit().putBoolean(KEY_PRINT_PREVIEW, value).apply()

    // Ticket numbering

    /** Current period key for a mode: the local day for DAILY, local month for MONTHLY. */
    private fun periodKey(mode: TicketResetMode): String = when (mode) {
        // The period is never compared in NEVER mode, so this empty key is only stored.
        TicketResetMode.NEVER -> ""
        // Locale.ROOT keeps the key format independent of the device locale. The date comes from
        // the default time zone.
        TicketResetMode.DAILY -> SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
        TicketResetMode.MONTHLY -> SimpleDateFormat("yyyy-MM", Locale.ROOT).format(Date())
    }

    @get:Synchronized
    val ticketSeries: TicketSeries get() {
        val mode = TicketResetMode.entries
            .firstOrNull { it.name == prefs.getString(KEY_TICKET_RESET_MODE, null) }
            ?: TicketResetMode.NEVER
        val stored = prefs.getInt(KEY_TICKET_NEXT, 1)
        // Lazy reset: crossing into a new period restarts the counter without a scheduled job.
        val rolledOver = mode != TicketResetMode.NEVER &&
            prefs.getString(KEY_TICKET_PERIOD, null) != periodKey(mode)
        return TicketSeries(
            prefix = prefs.getString(KEY_TICKET_PREFIX, null) ?: DEFAULT_TICKET_PREFIX,
            nextNumber = if (rolledOver) 1 else stored,
            resetMode = mode,
            phoneLetter = prefs.getString(KEY_TICKET_PHONE_LETTER, null) ?: "",
        )
    }

    @Synchronized
    fun saveTicketSeries(prefix: String, nextNumber: Int, mode: TicketResetMode, phoneLetter: String) {
        // Storing the current period key keeps a freshly saved series from rolling over on its
        // next read.
        prefs.edit()
            .putString(KEY_TICKET_PHONE_LETTER, phoneLetter)
            .putString(KEY_TICKET_PREFIX, prefix)
            .putInt(KEY_TICKET_NEXT, nextNumber)
            .putString(KEY_TICKET_RESET_MODE, mode.name)
            .putString(KEY_TICKET_PERIOD, periodKey(mode))
            .commit()
        // The prefix and reset mode are shared settings, so a save owes a push. The next number
        // and phone letter are sent with neither.
        markSettingsEdited()
    }

    /** Allocates and advances the counter under the same lock. */
    @Synchronized
    fun issueTicketNumber(): String {
        // Reading the series applies the lazy rollover. For example, stored next 42 in a new
        // period issues 1 and stores 2 with the current period key.
        val series = ticketSeries
        // Committed synchronously before the number is returned, so a number that has been handed
        // out is already stored as used.
        prefs.edit()
            .putInt(KEY_TICKET_NEXT, series.nextNumber + 1)
            .putString(KEY_TICKET_PERIOD, periodKey(series.resetMode))
            .commit()
        return series.format(series.nextNumber)
    }

    // Shared settings (owner-edited, cross-device)

    /** Applies a shared-settings edit and marks the settings as locally edited. */
    @Synchronized
    private fun edited(block: (SharedPreferences.Editor) -> Unit) {
        val editor = prefs.edit()
        block(editor)
        // apply updates the in-memory values at once, so they are visible before the dirty flag is
        // set. Both steps run under this lock.
        editor.apply()
        markSettingsEdited()
    }

    @Synchronized
    private fun markSettingsEdited() {
        prefs.edit()
            .putString(KEY_SETTINGS_DIRTY, DIRTY_EDIT)
            .putLong(KEY_SETTINGS_EDIT_COUNT, prefs.getLong(KEY_SETTINGS_EDIT_COUNT, 0L) + 1L)
            .apply()
    }

    /**
     * Associates the device's shared settings with one tenant.
     *
     * On the first bind, existing local shared settings (or an owner PIN for this tenant) are
     * marked as a seed to push. Binding a different tenant drops the previous tenant's shared
     * settings. A same-tenant rebind is a no-op; every other bind commits and notifies observers.
     */
    @Synchronized
    fun bindSettingsTenant(tenantId: String) {
        val bound = prefs.getString(KEY_SETTINGS_TENANT, null)
        if (bound == tenantId) return
        val editor = prefs.edit()
        if (bound == null) {
            // Only the first bind seeds. Without local settings the flag stays unset and the first
            // pulled row is adopted.
            val hasLocalSettings = SHARED_KEYS.any { it in prefs } ||
                prefs.contains("$KEY_OWNER_PIN_HASH$tenantId")
            if (hasLocalSettings) editor.putString(KEY_SETTINGS_DIRTY, DIRTY_SEED)
        } else {
            // Cross-tenant: the previous tenant's shared config, dirty state and settings
            // cursor are dropped.
            SHARED_KEYS.forEach { editor.remove(it) }
            // Dropping the settings cursor makes the next pull fetch the new tenant's row from the
            // start. PIN hashes are keyed per tenant and are not removed.
            editor.remove(KEY_SETTINGS_DIRTY)
            editor.remove("${KEY_LAST_PULLED_AT}_$SETTINGS_MODEL")
        }
        // Committed synchronously so observers reacting to the bump read the new binding.
        editor.putString(KEY_SETTINGS_TENANT, tenantId).commit()
        _settingsApplied.value += 1
    }

    /** The full settings row (locally-current defaults merged) iff a push is owed. */
    @Synchronized
    fun pendingSharedSettings(): SharedSettings? {
        // Nothing is owed without the dirty flag, and nothing is sent until a tenant is bound.
        val dirty = prefs.getString(KEY_SETTINGS_DIRTY, null) ?: return null
        val tenantId = prefs.getString(KEY_SETTINGS_TENANT, null) ?: return null
        val series = ticketSeries
        return SharedSettings(
            tenantId = tenantId,
            billingModel = billingModel.name,
            vehicleTypesJson = VehicleType.toJson(vehicleTypes),
            rate2Wheeler = rate2Wheeler,
            rate4Wheeler = rate4Wheeler,
            rateOther = rateOther,
            basePrice = basePrice,
            hourlyRate = hourlyRate,
            receiptBusinessName = receiptBusinessName,
            receiptAddress = receiptAddress,
            ticketPrefix = series.prefix,
            ticketResetMode = series.resetMode.name,
            ownerPinHash = getOwnerPinHash(tenantId),
            upiQrText = upiQrText,
            isSeed = dirty == DIRTY_SEED,
            editCount = prefs.getLong(KEY_SETTINGS_EDIT_COUNT, 0L),
        )
    }

    /**
     * Clears `dirty` only if no edit happened while the push was in flight; a newer edit keeps
     * the flag (and its own, later push) alive.
     */
    @Synchronized
    fun markSharedSettingsPushed(pushed: SharedSettings) {
        // Worked example: a push built at edit count 5 is still in flight when another edit raises
        // the count to 6. The counts differ, so the flag stays and the later push carries the
        // newer row.
        if (prefs.getLong(KEY_SETTINGS_EDIT_COUNT, 0L) == pushed.editCount) {
            prefs.edit().remove(KEY_SETTINGS_DIRTY).commit()
        }
    }

    /** Discards a pending seed together with the settings sync cursor. */
    @Synchronized
    fun discardSeed() {
        // Only a seed is discarded. A pending edit keeps its flag and cursor.
        if (prefs.getString(KEY_SETTINGS_DIRTY, null) != DIRTY_SEED) return
        prefs.edit()
            .remove(KEY_SETTINGS_DIRTY)
            .remove("${KEY_LAST_PULLED_AT}_$SETTINGS_MODEL")
            .commit()
    }

    /**
     * Adopts a pulled settings row. Rows for another tenant are ignored, and so is any row while
     * local settings are dirty (a seed or an unpushed edit).
     */
    @Synchronized
    fun applyRemoteSettings(remote: SharedSettings) {
        if (prefs.getString(KEY_SETTINGS_TENANT, null) != remote.tenantId) return
        // Any dirty state blocks adoption, so a pulled row cannot overwrite an unpushed local
        // change.
        if (prefs.getString(KEY_SETTINGS_DIRTY, null) != null) return
        val editor = prefs.edit()
        // A null field in the row leaves the local value as it is. Only the PIN hash and UPI text
        // below treat null as removal.
        remote.billingModel?.let { editor.putString(KEY_BILLING_MODEL, it) }
        remote.vehicleTypesJson?.let { editor.putString(KEY_VEHICLE_TYPES, it) }
        remote.rate2Wheeler?.let { editor.putFloat(KEY_RATE_2WHEELER, it.toFloat()) }
        remote.rate4Wheeler?.let { editor.putFloat(KEY_RATE_4WHEELER, it.toFloat()) }
        remote.rateOther?.let { editor.putFloat(KEY_RATE_OTHER, it.toFloat()) }
        remote.basePrice?.let { editor.putFloat(KEY_BASE_PRICE, it.toFloat()) }
        remote.hourlyRate?.let { editor.putFloat(KEY_HOURLY_RATE, it.toFloat()) }
        remote.receiptBusinessName?.let { editor.putString(KEY_RECEIPT_BUSINESS_NAME, it) }
        remote.receiptAddress?.let { editor.putString(KEY_RECEIPT_ADDRESS, it) }
        remote.ticketPrefix?.let { editor.putString(KEY_TICKET_PREFIX, it) }
        // The ticket period restarts only when the reset mode actually changes.
        TicketResetMode.entries.firstOrNull { it.name == remote.ticketResetMode }?.let { remoteMode ->
            val series = ticketSeries
            // A mode change stamps the current period, so the counter carries on instead of
            // dropping to 1 at once. With an unchanged mode the stored period is kept and the
            // normal rollover still applies.
            if (remoteMode != series.resetMode) {
                editor.putString(KEY_TICKET_PERIOD, periodKey(remoteMode))
            }
            editor.putString(KEY_TICKET_RESET_MODE, remoteMode.name)
        }
        // Matches the bound tenant, because rows for other tenants were rejected above.
        val pinKey = "$KEY_OWNER_PIN_HASH${remote.tenantId}"
        // A null PIN hash or UPI text in the row removes the local value.
        remote.ownerPinHash?.let { editor.putString(pinKey, it) }
            ?: editor.remove(pinKey)
        remote.upiQrText?.let { editor.putString(KEY_UPI_QR_TEXT, it) }
            ?: editor.remove(KEY_UPI_QR_TEXT)
        // Committed before observers are bumped, so a reload sees the adopted values.
        editor.commit()
        _settingsApplied.value += 1
    }
}
