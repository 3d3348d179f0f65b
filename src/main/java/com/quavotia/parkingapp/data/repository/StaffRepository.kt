package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.Staff
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Authentication + staff/session memory.
 */
interface StaffRepository {
    val currentUser: StateFlow<SessionUser?>

    /** Staff member matching [pin], or null. */
    suspend fun findByPin(pin: String): Staff?

    /** Observes all staff members. */
    fun observeAll(): Flow<List<Staff>>

    /** Create a staff member. */
    suspend fun create(name: String, pin: String, role: String)
    /**
     * Replaces the name, PIN and role of the staff member with this id.
     */
    suspend fun update(id: String, name: String, pin: String, role: String)
    suspend fun setActive(id: String, active: Boolean)

    /** True if [pin] matches the owner PIN. */
    fun isOwnerPin(pin: String): Boolean
    /**
     * Tells whether any owner PIN is set. This differs from isOwnerPin, which checks a given PIN.
     */
    fun hasOwnerPin(): Boolean

    /** Set/clear the owner PIN. */
    fun setOwnerPin(pin: String)
    fun clearOwnerPin()

    fun unlock(user: SessionUser)
    fun lock()
}
