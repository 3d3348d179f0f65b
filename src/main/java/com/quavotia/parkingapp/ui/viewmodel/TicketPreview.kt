package com.quavotia.parkingapp.ui.viewmodel

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.printing.PrintedTicket

/**
 * A parking record together with its printed ticket; `isCheckout` marks a checkout ticket.
 */
data class TicketPreview(
    val record: ParkingRecord,
    val ticket: PrintedTicket,
    val isCheckout: Boolean,
)
