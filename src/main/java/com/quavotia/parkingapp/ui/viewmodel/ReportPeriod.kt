/*
 * Each preset carries the text shown on its chip, and ReportRange.label uses that same text for a
 * preset range.
 */
package com.quavotia.parkingapp.ui.viewmodel

/** Preset report periods, in the order their chips are shown. */
enum class ReportPeriod(val label: String) {
    TODAY("Today"),
    YESTERDAY("Yesterday"),
    THIS_WEEK("This week"),
    THIS_MONTH("This month"),
    LAST_MONTH("Last month"),
}
