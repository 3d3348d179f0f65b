/*
 * Holds an inclusive report date range and derives the text that names it.
 */
package com.quavotia.parkingapp.ui.viewmodel

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Days [from]..[to], both included; [period] is null for a custom range. */
data class ReportRange(val from: LocalDate, val to: LocalDate, val period: ReportPeriod?) {
    /** Shown on screen, in shared text and on the printed report. */
    val label: String
        get() {
            // Month abbreviations follow the device locale, so the same range can be labelled
            // differently per language.
            val fmt = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())
            // A preset's label always wins. A custom single day gives one "dd MMM yyyy" date, and
            // a longer span gives both dates joined by " - ".
            return period?.label ?: if (from == to) from.format(fmt) else "${from.format(fmt)} - ${to.format(fmt)}"
        }
}
