package com.quavotia.parkingapp.data

/** When the ticket series restarts its numbering. */
enum class TicketResetMode(val label: String) {
    /**
     * Declaration order fixes the ordinals: NEVER 0, DAILY 1, MONTHLY 2.
     */
    NEVER("Never"),
    DAILY("Daily"),
    MONTHLY("Monthly")
}
