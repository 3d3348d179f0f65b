package com.quavotia.parkingapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavotia.parkingapp.data.printing.BtPrinterDevice
import com.quavotia.parkingapp.data.reports.ParkingReport
import com.quavotia.parkingapp.data.reports.ReportCalculator
import com.quavotia.parkingapp.data.repository.ParkingRepository
import com.quavotia.parkingapp.data.repository.PrinterRepository
import com.quavotia.parkingapp.data.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Reports screen: picks a preset period, recalculates the report whenever the
 * underlying records change, and prints the current view to the selected printer.
 */
@HiltViewModel
class ReportsViewModel @Inject constructor(
    private val parkingRepository: ParkingRepository,
    private val printerRepository: PrinterRepository,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {

    private val _range = MutableStateFlow(rangeFor(ReportPeriod.TODAY))
    val range: StateFlow<ReportRange> = _range

    private val _reportType = MutableStateFlow(ReportType.VEHICLE_TYPE)
    val reportType: StateFlow<ReportType> = _reportType

    /** Currently selected printer. */
    val selectedPrinter: StateFlow<BtPrinterDevice?> =
        printerRepository.selectedPrinter

    /** Recalculated whenever the period changes or the records in that period change. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val report: StateFlow<ParkingReport?> = _range.flatMapLatest { range ->
        val zone = ZoneId.systemDefault()
        val startMs = range.from.atStartOfDay(zone).toInstant().toEpochMilli()
        // The end is the start of the day after `to`, so the last day is fully included. A one-day
        // range covers 24 hours, or 23 or 25 across a daylight-saving change.
        val endMsExclusive = range.to.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        // Recalculates when the records or the vehicle types emit. flatMapLatest drops the
        // previous range's flows when the range changes. The calculator windows entries and exits
        // itself, so it gets every record that left from the start on and the ones still parked.
        combine(
            parkingRepository.recordsInRange(startMs, Long.MAX_VALUE),
            parkingRepository.activeRecords,
            settingsRepository.vehicleTypes,
        ) { records, active, types ->
            ReportCalculator.build(records + active, startMs, endMsExclusive, types)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun selectPeriod(period: ReportPeriod) {
        _range.value = rangeFor(period)
    }

    fun selectReportType(type: ReportType) { _reportType.value = type }

    fun setFromDate(date: LocalDate) {
        // Moves `to` forward if needed so that `from` never falls after it. A null period marks a
        // custom range.
        val to = _range.value.to
        val safeTo = if (to.isBefore(date)) date else to
        _range.value = ReportRange(date, safeTo, null)
    }

    fun setToDate(date: LocalDate) {
        val from = _range.value.from
        // Moves `from` back if needed so that `from` never falls after `to`.
        val safeFrom = if (from.isAfter(date)) date else from
        _range.value = ReportRange(safeFrom, date, null)
    }

    /** Sends the current report to the selected printer. Failures are surfaced via
     *  the [onResult] callback rather than thrown. */
    fun printReport(onResult: (String) -> Unit) {
        // Report is null until the first calculation arrives. In that case nothing is printed and
        // onResult is never called.
        val current = report.value ?: return
        viewModelScope.launch {
            printerRepository.printReport(current, range.value.label)
                .onSuccess { onResult("Report sent to printer") }
                .onFailure { onResult("Print failed: ${it.message}") }
        }
    }

    private fun rangeFor(period: ReportPeriod): ReportRange {
        val today = LocalDate.now()
        return when (period) {
            ReportPeriod.TODAY -> ReportRange(today, today, period)
            ReportPeriod.YESTERDAY -> ReportRange(today.minusDays(1), today.minusDays(1), period)
            ReportPeriod.THIS_WEEK -> {
                // Weeks start on Monday. On a Monday the range is just today.
                val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                ReportRange(monday, today, period)
            }
            ReportPeriod.THIS_MONTH -> {
                val first = today.withDayOfMonth(1)
                ReportRange(first, today, period)
            }
            ReportPeriod.LAST_MONTH -> {
                // Step back a month before taking day 1. For example, on 31 March minusMonths
                // gives the last day of February, and withDayOfMonth(1) then gives 1 February.
                val firstOfLast = today.minusMonths(1).withDayOfMonth(1)
                val lastOfLast = firstOfLast.with(TemporalAdjusters.lastDayOfMonth())
                ReportRange(firstOfLast, lastOfLast, period)
            }
        }
    }
}
