/*
 * Builds a ParkingReport for the half-open window from start up to end from a list of parking
 * records. Two filtered lists drive everything: entered (entry time in the window) supplies
 * counts, and exited (COMPLETED with exit time in the window) supplies amounts. Both lists feed
 * the vehicle-type, payment-mode, hourly, operator, duration and daily breakdowns, with dayLines
 * producing the daily rows. The object holds no state, and each call creates its own Calendar
 * instances.
 */
package com.quavotia.parkingapp.data.reports

import com.quavotia.parkingapp.data.ParkingRecord
import com.quavotia.parkingapp.data.VehicleType
import com.quavotia.parkingapp.data.vehicleTypeLabel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ReportCalculator {

    /**
     * If start is not below end, every range is empty, so all counts and sums are zero and the
     * daily list is empty.
     */
    fun build(
        records: List<ParkingRecord>,
        start: Long,
        end: Long,
        vehicleTypes: List<VehicleType>
    ): ParkingReport {
        val entered = records.filter { it.entryTime in start until end }
        val exited = records.filter {
            // A missing exit time becomes -1L, which lies outside any window starting at zero or
            // later.
            it.status == "COMPLETED" && (it.exitTime ?: -1L) in start until end
        }

        val totalCollection = exited.sumOf { it.calculatedAmount ?: 0.0 }

        // By vehicle type (known types first, then any others seen in the data).
        val namesInOrder = vehicleTypes.associate { it.code to it.name }.toMutableMap()
        (entered + exited).map { it.vehicleType }.distinct().forEach { code ->
            if (namesInOrder[code] == null) namesInOrder[code] = vehicleTypeLabel(code)
        }
        // toMutableMap keeps insertion order, so configured types come first, and they still get a
        // zero line when unused.
        val byVehicleType = namesInOrder.map { (code, name) ->
            ReportLine(
                label = name,
                count = entered.count { it.vehicleType == code },
                amount = exited.filter { it.vehicleType == code }
                    .sumOf { it.calculatedAmount ?: 0.0 }
            )
        }

        // By payment mode; an unused Card line is dropped.
        val byPaymentMode = PAYMENT_MODES
            .map { (code, label) ->
                val list = exited.filter { (it.paymentMode ?: "CASH") == code }
                // A record with no payment mode is counted as CASH.
                ReportLine(label, list.size, list.sumOf { it.calculatedAmount ?: 0.0 })
            }
            .filterNot { it.count <= 0 && it.label == "Card" }

        // Peak hours — entries per hour of day (0-23).
        val cal = Calendar.getInstance()
        val peakHours = IntArray(24)
        entered.forEach {
            cal.timeInMillis = it.entryTime
            // Hours follow the default time zone, so an entry at 14:30 local time increments index
            // 14.
            peakHours[cal.get(Calendar.HOUR_OF_DAY)]++
        }

        // By operator.
        val byOperator = exited.groupBy { it.operatorUserId.ifBlank { "Unknown" } }
            .map { (op, list) -> ReportLine(op, list.size, list.sumOf { it.calculatedAmount ?: 0.0 }) }
            .sortedByDescending { it.amount }

        // Duration buckets and average duration (for records with a known exit).
        val completed = exited.filter { (it.exitTime ?: 0L) > it.entryTime }
        // Durations are truncated to whole minutes, so 119 min 59 s gives 119 and lands in "1 - 3
        // hrs". The filter above guarantees exitTime is set and later than entry.
        val durationsMin = completed.map {
            val exitAt = it.exitTime ?: it.entryTime
            (exitAt - it.entryTime) / 60_000L
        }
        val buckets = listOf<Pair<String, (Long) -> Boolean>>(
            "Under 1 hr" to { d -> d in 0L until 60L },
            "1 - 3 hrs" to { d -> d in 60L until 180L },
            "3 - 6 hrs" to { d -> d in 180L until 360L },
            "Over 6 hrs" to { d -> d in 360L until Long.MAX_VALUE }
        )
        // The filterIndexed lookup is valid because durationsMin has the same order and length as
        // completed.
        val durationBuckets = buckets.map { (label, cond) ->
            val inBucket = completed.filterIndexed { index, _ -> cond(durationsMin[index]) }
            ReportLine(label, inBucket.size, inBucket.sumOf { it.calculatedAmount ?: 0.0 })
        }

        // Daily breakdown.
        val daily = dayLines(entered, exited, start, end)

        // The mean is truncated toward zero when converted to Long.
        val avgDuration = if (durationsMin.isEmpty()) null else durationsMin.average().toLong()

        // Completed transactions within the date range, newest exit first.
        val transactions = exited.sortedByDescending { it.exitTime ?: it.entryTime }

        // Reprints within the range (based on when each was last reprinted).
        val reprints = records.filter {
            // Reprints are taken from all records, not just those that entered or exited in the
            // window.
            it.reprintCount > 0 && (it.lastReprintAt ?: -1L) in start until end
        }.sortedByDescending { it.lastReprintAt }

        // averageTicket falls back to 0.0 when nothing was billed, which avoids dividing by zero.
        return ParkingReport(
            start = start,
            end = end,
            vehiclesIn = entered.size,
            vehiclesBilled = exited.size,
            revenue = totalCollection,
            averageTicket = if (exited.isEmpty()) 0.0 else totalCollection / exited.size,
            byVehicleType = byVehicleType,
            byPaymentMode = byPaymentMode,
            entriesByHour = peakHours.toList(),
            byDay = daily,
            byStaff = byOperator,
            averageDurationMins = avgDuration,
            durationBuckets = durationBuckets,
            bills = transactions,
            reprints = reprints
        )
    }

    /**
     * Steps one calendar day at a time from fromMillis, so each row starts at fromMillis's time of
     * day. For example, Mon 10:00 to Wed 00:00 yields Mon 10:00–Tue 10:00 and Tue 10:00–Wed 00:00.
     * A day can span 23 or 25 hours across a DST change.
     */
    private fun dayLines(
        entered: List<ParkingRecord>,
        exited: List<ParkingRecord>,
        fromMillis: Long,
        toMillis: Long
    ): List<ReportLine> {
        val fmt = SimpleDateFormat("dd MMM", Locale.getDefault())
        val lines = mutableListOf<ReportLine>()
        val cal = Calendar.getInstance().apply { timeInMillis = fromMillis }
        while (cal.timeInMillis < toMillis) {
            val dayStart = cal.timeInMillis
            cal.add(Calendar.DAY_OF_YEAR, 1)
            // Clipping to toMillis keeps the last row from counting records past the window.
            val dayEnd = minOf(cal.timeInMillis, toMillis)
            val date = fmt.format(Date(dayStart))

            val dayEntered = entered.filter { it.entryTime in dayStart until dayEnd }
            val dayExited = exited.filter { (it.exitTime ?: -1L) in dayStart until dayEnd }

            lines.add(
                ReportLine(
                    label = date,
                    count = dayEntered.size,
                    amount = dayExited.sumOf { it.calculatedAmount ?: 0.0 }
                )
            )
        }
        return lines
    }
}
