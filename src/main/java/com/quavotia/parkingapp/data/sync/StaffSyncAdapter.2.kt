package com.quavotia.parkingapp.data.sync

import com.quavotia.parkingapp.data.Staff
import com.quavotia.parkingapp.data.graphql.optIso8601Millis
import org.json.JSONObject

/** Maps a remote staff record to a [Staff] row marked as synced. */
private fun JSONObject.toStaff(): Staff = Staff(
    staffId   = getString("staffId"),
    tenantId  = getString("tenantId"),
    name      = getString("name"),
    pinHash   = getString("pinHash"),
    role      = getString("role"),
    active    = optBoolean("active", true),
    syncState = "SYNCED",
    updatedAt = optIso8601Millis("updatedAt") ?: 0L,
)
