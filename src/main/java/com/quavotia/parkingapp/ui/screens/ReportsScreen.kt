/*
 * Builds a Compose reports screen that collects the range, report type, report and selected
 * printer from ReportsViewModel as state and redraws whenever any of them changes. The report-type
 * dropdown, the period chips and the From/To date buttons send the user's choices back to the view
 * model, which is expected to emit a new report. While the report is null a spinner shows;
 * otherwise summary cards and one table appear. tableFor is the single step that turns a
 * ParkingReport into ReportTableData, and both the on-screen table and the shared plain text use
 * it, so the two show the same rows. The top bar shares the report as text, shares its bills as
 * CSV, or asks the view model to print.
 */
package com.quavotia.parkingapp.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CurrencyRupee
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.recordTitle
import com.quavotia.parkingapp.data.vehicleTypeLabel
import com.quavotia.parkingapp.data.reports.ParkingReport
import com.quavotia.parkingapp.data.reports.ReportLine
import com.quavotia.parkingapp.ui.viewmodel.ReportPeriod
import com.quavotia.parkingapp.ui.viewmodel.ReportRange
import com.quavotia.parkingapp.ui.viewmodel.ReportType
import com.quavotia.parkingapp.ui.viewmodel.ReportsViewModel
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Amounts are rounded to whole rupees only when formatted. Totals are summed on the raw doubles
 * first, so a displayed total can differ slightly from the sum of the rounded cells shown above
 * it.
 */
private val inr = NumberFormat.getCurrencyInstance(Locale("en", "IN")).apply { maximumFractionDigits = 0 }

/**
 * The pattern gives a two-digit day, a short month name and a four-digit year. The month name uses
 * the default locale at the moment this value is first created.
 */
private val dateLabelFormat = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())

/**
 * DatePickerDialog counts months from zero and LocalDate counts them from one. The month is
 * therefore lowered by one going in and raised by one in the callback. onPicked runs only when the
 * user confirms a date, not when the dialog is dismissed.
 */
internal fun pickDate(context: Context, initial: LocalDate, minDate: LocalDate?, onPicked: (LocalDate) -> Unit) {
    DatePickerDialog(
        context,
        { _, year, month, day -> onPicked(LocalDate.of(year, month + 1, day)) },
        initial.year,
        initial.monthValue - 1,
        initial.dayOfMonth
    ).apply {
        // Never allow a future date.
        val zone = ZoneId.systemDefault()
        // The start of tomorrow minus one millisecond is the last instant of today in the system
        // zone. This keeps all of today selectable and blocks every later day.
        datePicker.maxDate = LocalDate.now().plusDays(1).atStartOfDay(zone).toInstant()
            .toEpochMilli() - 1
        // With a null minDate the picker's own lower bound is left unchanged. Otherwise no day
        // before the start of minDate can be picked.
        minDate?.let { datePicker.minDate = it.atStartOfDay(zone).toInstant().toEpochMilli() }
    }.show()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen(viewModel: ReportsViewModel, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // The State object itself is kept so it can be handed to the date-button click handlers. The
    // delegated range below only reads its value for display.
    val rangeState = viewModel.range.collectAsState()
    val range by rangeState
    val reportType by viewModel.reportType.collectAsState()
    val report by viewModel.report.collectAsState()
    val selectedPrinter by viewModel.selectedPrinter.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(
                        onClick = {
                            report?.let { r ->
                                val send = Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    // The text is built from the same table as the screen for the
                                    // current report type and range label.
                                    putExtra(Intent.EXTRA_TEXT, shareText(r, reportType, range.label))
                                }
                                context.startActivity(Intent.createChooser(send, null))
                            }
                        },
                        enabled = report != null
                    ) {
                        Icon(Icons.Filled.Share, contentDescription = "Share")
                    }
                    IconButton(
                        onClick = {
                            viewModel.printReport { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
                        },
                        enabled = report != null && selectedPrinter != null
                    ) {
                        Icon(Icons.Filled.Print, contentDescription = "Print")
                    }
                    TextButton(
                        onClick = {
                            report?.let { r ->
                                val send = Intent(Intent.ACTION_SEND).apply {
                                    // The CSV always lists the report's bills, whatever report
                                    // type is currently selected. The range label goes into the
                                    // subject line.
                                    type = "text/csv"
                                    putExtra(Intent.EXTRA_SUBJECT, "Parking report ${range.label}")
                                    putExtra(Intent.EXTRA_TEXT, csvText(r))
                                }
                                context.startActivity(Intent.createChooser(send, null))
                            }
                        },
                        enabled = report != null
                    ) { Text("CSV") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // Choosing a type only tells the view model. The screen changes when reportType is
            // collected again.
            ReportTypeDropdown(selected = reportType, onSelect = viewModel::selectReportType)

            Spacer(Modifier.height(12.dp))

            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // There is one chip per ReportPeriod, and a chip is selected when the range's
                // period equals it.
                ReportPeriod.values().forEach { period ->
                    FilterChip(
                        selected = range.period == period,
                        onClick = { viewModel.selectPeriod(period) },
                        label = { Text(period.label) }
                    )
                }
            }

            Spacer(Modifier.height(4.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The buttons show range.from and range.to. Their click handlers receive the State
                // itself rather than the values read at this composition.
                DateFieldButton(
                    label = "From",
                    date = range.from,
                    onClick = PickFromDate(viewModel, rangeState, context),
                    modifier = Modifier.weight(1f)
                )
                DateFieldButton(
                    label = "To",
                    date = range.to,
                    onClick = PickToDate(viewModel, rangeState, context),
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(Modifier.height(16.dp))

            // The report is copied into a local val because a delegated property cannot be
            // smart-cast after the null check.
            val r = report
            if (r == null) {
                Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                SummaryGrid(r)

                Spacer(Modifier.height(20.dp))

                Text(
                    text = reportType.label,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = range.label,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(8.dp))

                // tableFor runs on every recomposition of this branch, so the table always matches
                // the current report and type.
                val table = tableFor(reportType, r)
                // An empty table shows a message instead of headers. The note below is outside
                // this branch and still appears.
                if (table.rows.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("No data in this period.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                } else {
                    ReportTable(table)
                }
                // The note is shown only when the chosen table sets one. Day-wise and bill-wise
                // tables set none.
                table.note?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReportTypeDropdown(selected: ReportType, onSelect: (ReportType) -> Unit) {
    // Whether the menu is open is local UI state, kept across recompositions by remember. Picking
    // an option closes the menu.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only and ignores edits, so it only displays the current label.
        // menuAnchor positions the menu against it.
        OutlinedTextField(
            value = selected.label,
            onValueChange = {},
            readOnly = true,
            label = { Text("Report Type") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        )
        // Dismissing the menu without choosing only closes it and leaves the report type
        // unchanged.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            ReportType.values().forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            option.label,
                            fontWeight = if (option == selected) FontWeight.Bold else FontWeight.Normal
                        )
                    },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * The button shows the label above the date. It shows "Today" when the date equals
 * LocalDate.now(), which is read at composition time.
 */
@Composable
private fun DateFieldButton(
    label: String,
    date: LocalDate,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp)
    ) {
        Icon(Icons.Filled.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Column(horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                if (date == LocalDate.now()) "Today" else date.format(dateLabelFormat),
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun SummaryGrid(report: ParkingReport) {
    // The four cards sit in two rows. Each card sits in a Box with weight 1, so both cards in a
    // row share its width equally.
    val colors = MaterialTheme.colorScheme
    // Cash and UPI totals come from the payment-mode breakdown.
    val cash = report.byPaymentMode.firstOrNull { it.label == "Cash" }?.amount ?: 0.0
    val upi = report.byPaymentMode.firstOrNull { it.label == "UPI" }?.amount ?: 0.0
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                StatCard(
                    title = "Vehicles In",
                    value = report.vehiclesIn.toString(),
                    icon = Icons.Filled.DirectionsCar,
                    accentColor = colors.primary,
                    containerColor = colors.primaryContainer.copy(alpha = 0.5f)
                )
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                StatCard(
                    title = "Collection",
                    value = inr.format(report.revenue),
                    icon = Icons.Filled.CurrencyRupee,
                    accentColor = colors.secondary,
                    containerColor = colors.secondaryContainer.copy(alpha = 0.5f)
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                StatCard(
                    title = "Cash",
                    value = inr.format(cash),
                    icon = Icons.Filled.Payments,
                    accentColor = colors.tertiary,
                    containerColor = colors.tertiary.copy(alpha = 0.12f)
                )
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                StatCard(
                    title = "UPI",
                    value = inr.format(upi),
                    icon = Icons.Filled.Smartphone,
                    accentColor = colors.primary,
                    containerColor = colors.primaryContainer.copy(alpha = 0.5f)
                )
            }
        }
    }
}

/**
 * The header comes first, built from the column names. Data rows follow with thin dividers between
 * them but none before the first. The optional total row comes last, behind a thicker divider.
 */
@Composable
private fun ReportTable(data: ReportTableData) {
    val colors = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        TableRow(
            columns = data.columns,
            cells = data.columns.map { it.first },
            bold = true,
            background = colors.primaryContainer.copy(alpha = 0.6f),
            textColor = colors.onPrimaryContainer
        )
        data.rows.forEachIndexed { index, row ->
            if (index > 0) {
                Divider(thickness = 0.5.dp, color = colors.surfaceVariant)
            }
            // highlightRow is a position in data.rows, not an hour or an id. For example, a value
            // of 1 bolds and tints the second data row.
            val highlighted = data.highlightRow == index
            TableRow(
                columns = data.columns,
                cells = row,
                bold = highlighted,
                background = if (highlighted) colors.tertiary.copy(alpha = 0.15f) else Color.Transparent
            )
        }
        data.total?.let {
            Divider(thickness = 1.dp, color = colors.outlineVariant)
            TableRow(
                columns = data.columns,
                cells = it,
                bold = true,
                background = colors.surfaceVariant,
                textColor = colors.primary
            )
        }
    }
}

/**
 * Each column's width comes from its weight in columns. A missing cell is drawn as an empty
 * string, and cells beyond the column count are not drawn.
 */
@Composable
private fun TableRow(
    columns: List<Pair<String, Float>>,
    cells: List<String>,
    bold: Boolean = false,
    background: Color = Color.Transparent,
    textColor: Color = MaterialTheme.colorScheme.onSurface
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        columns.forEachIndexed { i, (_, weight) ->
            Text(
                text = cells.getOrElse(i) { "" },
                modifier = Modifier.weight(weight),
                color = textColor,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Converts an hour 0-23 to 12-hour form. Hour 0 gives "12 AM", 12 gives "12 PM" and 13 gives "1
 * PM".
 */
private fun hourLabel(hour: Int): String {
    val h = hour % 12
    val base = if (h == 0) 12 else h
    return "$base ${if (hour < 12) "AM" else "PM"}"
}

/**
 * Whole hours keep the minute part, so 60 gives "1 hr 0 min" and 135 gives "2 hr 15 min". Anything
 * under 60 stays in minutes, for example "45 min".
 */
internal fun durationLabel(mins: Long): String =
    if (mins >= 60) "${mins / 60} hr ${mins % 60} min" else "$mins min"

/**
 * The pattern gives day, short month, then 12-hour time with an AM/PM marker, using the default
 * locale.
 */
internal val billTimeFormat = SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault())

/** Label / count / amount table with a totals row. */
private fun linesTable(
    groupColumn: String,
    countColumn: String,
    lines: List<ReportLine>,
    note: String? = null
): ReportTableData = ReportTableData(
    columns = listOf(groupColumn to 1.6f, countColumn to 0.9f, "Amount" to 1.1f),
    rows = lines.map { listOf(it.label, it.count.toString(), inr.format(it.amount)) },
    total = listOf("Total", lines.sumOf { it.count }.toString(), inr.format(lines.sumOf { it.amount })),
    note = note
)

/**
 * Because this is a when expression over the enum with no else, adding a new ReportType will not
 * compile until a branch is added here.
 */
private fun tableFor(type: ReportType, r: ParkingReport): ReportTableData = when (type) {
    ReportType.VEHICLE_TYPE -> linesTable(
        "Vehicle Type", "Vehicles", r.byVehicleType,
        note = "Vehicles = entries in this period. Amount = collection billed in this period."
    )

    ReportType.PAYMENT_MODE -> linesTable(
        "Payment Mode", "Bills", r.byPaymentMode,
        note = "Match Cash with the cash drawer and UPI with the UPI app."
    )

    // Day-wise rows come straight from byDay. The totals row sums their counts and amounts.
    ReportType.DAY_WISE -> linesTable("Date", "Vehicles", r.byDay)

    // entriesByHour is indexed by hour of day, and hours with zero entries get no row. The share
    // is integer percent, truncated, with the divisor kept at least 1. For example, 7 of 30 gives
    // 700 / 30 = 23%. Row shares can therefore add up to less than the "100%" in the totals row.
    // The total is vehiclesIn, not the sum of the hourly counts.
    ReportType.HOUR_WISE -> {
        val total = r.vehiclesIn
        val rows = r.entriesByHour.withIndex()
            .filter { it.value > 0 }
            .map { (hour, count) ->
                listOf(
                    "${hourLabel(hour)} - ${hourLabel((hour + 1) % 24)}",
                    count.toString(),
                    "${count * 100 / maxOf(total, 1)}%"
                )
            }
        // The range label wraps with (hour + 1) % 24, so hour 23 reads "11 PM - 12 AM".
        ReportTableData(
            columns = listOf("Hour" to 1.6f, "Vehicles" to 0.9f, "Share" to 1.1f),
            rows = rows,
            total = listOf("Total", total.toString(), if (total > 0) "100%" else "-"),
            highlightRow = r.entriesByHour.withIndex()
                .filter { it.value > 0 }
                .indexOfFirst { it.index == r.peakHour }
                .takeIf { it >= 0 },
            note = r.peakHour?.let { "Busiest hour (highlighted): ${hourLabel(it)}. Put more staff on then." }
        )
    }

    // The first cell holds two lines, title and vehicle type. Time uses exitTime and falls back to
    // entryTime. A null mode counts as "CASH", and the text is lowercased with its first letter
    // raised, so "UPI" shows as "Upi". The totals amount is r.revenue, not the sum of the bill
    // amounts.
    ReportType.BILL_WISE -> ReportTableData(
        columns = listOf("Vehicle No" to 1.3f, "Time" to 1.3f, "Mode" to 0.7f, "Amount" to 0.9f),
        rows = r.bills.map { rec ->
            listOf(
                "${recordTitle(rec)}\n${vehicleTypeLabel(rec.vehicleType)}",
                billTimeFormat.format(Date(rec.exitTime ?: rec.entryTime)),
                (rec.paymentMode ?: "CASH").lowercase()
                    .replaceFirstChar { it.uppercase() },
                inr.format(rec.calculatedAmount ?: 0.0)
            )
        },
        total = listOf("Total", "${r.bills.size} bills", "", inr.format(r.revenue))
    )

    // When an average duration exists the note reports it. Otherwise it explains why fixed-charge
    // tickets have no duration.
    ReportType.DURATION -> linesTable(
        "Duration", "Vehicles", r.durationBuckets,
        note = r.averageDurationMins?.let {
            "Average stay: ${durationLabel(it)}. Fixed-charge tickets have no exit time and are not counted here."
        } ?: "Only hourly-billed vehicles (checked out at exit) have a duration."
    )

    // substringBefore returns the whole label when it has no '@'. Logins with the same prefix
    // remain separate rows.
    ReportType.STAFF -> linesTable(
        "Staff",
        "Bills",
        // Show only the part of the login before '@'.
        r.byStaff.map { it.copy(label = it.label.substringBefore('@')) },
        note = "Collection billed by each login."
    )

    // Receipts reprinted from Transaction History, by whom and how often.
    ReportType.REPRINTS -> ReportTableData(
        columns = listOf("Vehicle No" to 1.3f, "Last Reprint" to 1.3f, "By" to 0.9f, "Times" to 0.6f),
        rows = r.reprints.map { rec ->
            listOf(
                "${recordTitle(rec)}\n${vehicleTypeLabel(rec.vehicleType)}",
                billTimeFormat.format(Date(rec.lastReprintAt ?: 0L)),
                rec.lastReprintBy.orEmpty().substringBefore('@'),
                rec.reprintCount.toString()
            )
        },
        total = listOf("Total", "${r.reprints.size} vehicles", "", r.reprints.sumOf { it.reprintCount }.toString()),
        note = "Receipts reprinted from Transaction History, by last reprint time. Times = total reprints of that receipt."
    )
}

/** Compact plain-text version of the report for sharing. */
private fun shareText(r: ParkingReport, type: ReportType, periodLabel: String): String {
    // The table is rebuilt here with the same tableFor call, so the shared rows, columns and
    // totals match what the screen shows for this type.
    val data = tableFor(type, r)
    return buildString {
        appendLine("${type.label} - $periodLabel")
        appendLine("Vehicles in: ${r.vehiclesIn} | Collection: ${inr.format(r.revenue)}")
        appendLine()
        // Columns, rows and the totals row are each joined with " | " into a single line.
        appendLine(data.columns.joinToString(" | ", transform = ShareTextPairFirst))
        data.rows.forEach { appendLine(it.joinToString(" | ", transform = ShareTextNewlineStripper)) }
        // Blank total cells are dropped so no empty field appears between separators. The
        // bill-wise and reprint totals have one such empty third cell.
        data.total?.let { appendLine(it.filter(String::isNotBlank).joinToString(" | ")) }
    }
}

/** The bills of the report as CSV, one row per bill under a header. */
private fun csvText(r: ParkingReport): String =
    "id,vehicleNumber,vehicleType,entry,exit,amount,paymentMode\n" + r.bills.joinToString("\n", transform = CsvRowFormatter)

/**
 * Reads the State when called. A caller holding the State gets the range current at that moment,
 * not a value captured at an earlier composition.
 */
internal fun currentRange(rangeState: State<ReportRange>): ReportRange = rangeState.value

/** One table of the report: weighted columns, rows, an optional totals row, highlighted row and note. */
private data class ReportTableData(
    val columns: List<Pair<String, Float>>,
    val rows: List<List<String>>,
    val total: List<String>? = null,
    val highlightRow: Int? = null,
    val note: String? = null,
)

@Composable
internal fun StatCard(title: String, value: String, icon: ImageVector, accentColor: Color, containerColor: Color) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Icon(icon, contentDescription = null, tint = accentColor)
            Spacer(Modifier.height(8.dp))
            Text(title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = accentColor)
        }
    }
}
