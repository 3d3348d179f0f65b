package com.quavotia.parkingapp.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One vehicle's stay. Column names and types follow the parking_records table the migrations
 * build (version 6).
 */
@Entity(tableName = "parking_records")
data class ParkingRecord(
    @PrimaryKey val id: String,
    val tenantId: String,
    val locationId: String = PreferencesManager.DEFAULT_LOCATION_ID,
    /** The staff name, or the owner's email, of whoever recorded the entry. */
    val operatorUserId: String,
    val deviceId: String? = null,
    val vehicleNumber: String,
    /** A [VehicleType] code. */
    val vehicleType: String,
    val entryTime: Long,
    val exitTime: Long? = null,
    val calculatedAmount: Double? = null,
    /** "ACTIVE", "COMPLETED", ... */
    val status: String = "ACTIVE",
    /** "CASH", "UPI" or "CARD". */
    val paymentMode: String? = null,
    /** "PENDING", "SYNCED" or "CONFLICT"; new rows wait for a push. */
    val syncStatus: String = "PENDING",
    val version: Int = 1,
    val overrideFlag: Boolean = false,
    val overrideReason: String? = null,
    val voidedFlag: Boolean = false,
    val voidedBy: String? = null,
    val voidedReason: String? = null,
    val entryPhotoRef: String? = null,
    val exitPhotoRef: String? = null,
    val passId: String? = null,
    /** Server version at the last successful push; null means never pushed. */
    val lastSyncedVersion: Int? = null,
    val ticketNo: String? = null,
    @ColumnInfo(defaultValue = "0") val reprintCount: Int = 0,
    val lastReprintAt: Long? = null,
    val lastReprintBy: String? = null,
)
