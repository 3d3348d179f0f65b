package com.quavotia.parkingapp.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A staff member of a tenant, unlocked by PIN. */
@Entity(tableName = "staff")
data class Staff(
    @PrimaryKey val id: String,
    val tenantId: String,
    val name: String,
    /** Output of [PinHasher.hash]. */
    val pinHash: String,
    /** [StaffRole.MANAGER] or [StaffRole.ATTENDANT]. */
    val role: String,
    val isActive: Boolean = true,
    /** "PENDING" or "SYNCED". */
    val syncStatus: String = "PENDING",
    val updatedAt: Long,
    val createdAt: Long = System.currentTimeMillis(),
) {
    /** Follows [syncStatus], so [StaffDao.getUnsynced] returns the rows still to push. */
    var synced: Boolean = syncStatus == "SYNCED"
}
