package com.quavotia.parkingapp.data.repository

import com.quavotia.parkingapp.data.StaffRole

/**
 * The person operating the app. A null `staffId` means the account login
 * itself was used.
 */
data class SessionUser(
    val staffId: String?,
    val name: String,
    val role: String
) {
    /**
     * An owner can always manage; other users can manage only with the MANAGER role.
     */
    val canManage: Boolean get() = isOwner || role == StaffRole.MANAGER

    /** The account login itself was used. */
    val isOwner: Boolean get() = staffId == null

    companion object {
        /**
         * isOwner checks staffId, not this role string.
         */
        const val OWNER = "OWNER"
    }
}
