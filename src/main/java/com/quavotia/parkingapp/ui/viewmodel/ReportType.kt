/*
 * The report breakdowns, each with the text label shown for it.
 */
package com.quavotia.parkingapp.ui.viewmodel

/** Which breakdown of the report is shown. */
enum class ReportType(val label: String) {
    VEHICLE_TYPE("Vehicle type"),
    PAYMENT_MODE("Payment mode"),
    DAY_WISE("Day-wise"),
    HOUR_WISE("Hour-wise"),
    BILL_WISE("Bill-wise"),
    DURATION("Duration"),
    STAFF("Staff"),
    REPRINTS("Reprints"),
}
