/*
 * Holds one report row: a label, a record count and a summed amount.
 */
package com.quavotia.parkingapp.data.reports

data class ReportLine(val label: String, val count: Int, val amount: Double)
