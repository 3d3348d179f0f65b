/*
 * Defines the stored staff role strings and turns them into display labels, passing unknown roles
 * through unchanged.
 */
package com.quavotia.parkingapp.data

object StaffRole {
    const val MANAGER = "MANAGER"
    const val ATTENDANT = "ATTENDANT"

    val ALL = listOf(MANAGER, ATTENDANT)

    fun label(role: String): String = when (role) {
        MANAGER -> "Manager"
        ATTENDANT -> "Attendant"
        else -> role
    }
}
