/*
 * Reads and writes staff rows through Room; list queries filter by tenant and sort by role, then
 * creation time, while getById looks a row up by id alone.
 */
package com.quavotia.parkingapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StaffDao {
    @Query("SELECT * FROM staff WHERE tenantId = :tenantId ORDER BY role ASC, createdAt ASC")
    fun observeAll(tenantId: String): Flow<List<Staff>>

    @Query("SELECT * FROM staff WHERE tenantId = :tenantId AND isActive = 1 ORDER BY role ASC, createdAt ASC")
    suspend fun getActive(tenantId: String): List<Staff>

    @Query("SELECT * FROM staff WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): Staff?

    @Query("SELECT * FROM staff WHERE tenantId = :tenantId AND synced = 0 ORDER BY createdAt ASC")
    suspend fun getUnsynced(tenantId: String): List<Staff>

    /**
     * With REPLACE, a row that conflicts with an existing key is overwritten, so this one call
     * both inserts and updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(staff: Staff)
}
