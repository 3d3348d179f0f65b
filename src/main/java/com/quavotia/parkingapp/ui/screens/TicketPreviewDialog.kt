package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.printing.PrintedTicket

/**
 * ========================================================================
 *  TicketPreviewDialog.kt — monospace ticket preview
 * ========================================================================
 *
 *  WHAT IT DOES
 *  -------------
 *  Renders a [PrintedTicket] onto a white "paper" background, using a
 *  monospace font so leading-space alignment lines up the way it appears
 *  on the printed ticket.
 *
 *  Each line of the ticket is drawn in order:
 *
 *    - center = true        -> horizontally centered text
 *    - bold   = true        -> bold weight
 *    - wide   = true        -> doubled font size
 *    - tall   = true        -> (only when not wide) glyphs stretched
 *                              vertically to twice the height, occupying
 *                              two rows
 *
 *  The dialog offers:
 *
 *    - "Print" button (calls onPrint)
 *    - "Close" button (calls onClose)
 *
 *  While printing, both buttons are disabled and the dialog cannot be
 *  dismissed.
 *
 *  DATA
 *  -----
 *  Pure presentation: takes a [PrintedTicket] as parameter so the parent
 *  decides WHICH ticket to show.
 *
 * ========================================================================
 */
@Composable
fun TicketPreviewDialog(
    ticket: PrintedTicket,
    printing: Boolean,
    onPrint: () -> Unit,
    onClose: () -> Unit
) {
    // Back press and outside taps are ignored while printing, so the dialog stays open until the
    // print call finishes.
    AlertDialog(
        onDismissRequest = { if (!printing) onClose() },
        title = {
            Text(
                text = "Bill Preview",
                fontWeight = FontWeight.SemiBold
            )
        },
        text = {
            TicketPaper(ticket = ticket)
        },
        confirmButton = {
            Button(
                onClick = onPrint,
                enabled = !printing
            ) { Text(if (printing) "Printing..." else "Print") }
        },
        dismissButton = {
            TextButton(
                onClick = onClose,
                enabled = !printing
            ) { Text("Close") }
        }
    )
}

@Composable
private fun TicketPaper(ticket: PrintedTicket) {
    // The padding sits in this modifier chain, so maxWidth inside already excludes the 8dp on each
    // side; 420dp caps the height and longer tickets scroll.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 420.dp)
            .background(Color.White)
            .border(1.dp, Color.LightGray)
            .padding(8.dp)
    ) {
        // Compute a font size so that ticket.width monospace characters fill
        // the available maxWidth. The mono glyph width is roughly 0.6 of the
        // font size:
        //
        //   fontSize = maxWidth / (width * 0.6)
        val density = LocalDensity.current
        val bounds = maxWidth
        val fontSize = with(density) {
            // Example: 300dp across 32 columns gives 300 / 19.2, about 15.6sp. Converting through
            // the density keeps the result tied to the available width in dp.
            val sizeSp = (bounds / (ticket.width.toFloat() * 0.6f)).toSp()
            sizeSp
        }

        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // softWrap is off below, so each ticket line stays one row and anything too wide is
            // clipped rather than wrapped.
            ticket.lines.forEach { line ->
                val effectiveTall = line.tall && !line.wide
                // A wide line has twice the font size, so only half as many characters fit across.
                // Tall is dropped for wide lines because the doubled size already doubles the
                // height.
                val finalSize = if (line.wide) fontSize * 2 else fontSize
                Text(
                    text = line.text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (effectiveTall) Modifier.doubleHeight() else Modifier),
                    color = Color.Black,
                    fontSize = finalSize,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = if (line.bold) FontWeight.Bold else FontWeight.Normal,
                    textAlign = if (line.center) TextAlign.Center else TextAlign.Start,
                    softWrap = false
                )
            }
        }
    }
}

/**
 * Stretches the element vertically so its glyphs occupy two rows.
 * The layout height is doubled and the content is placed half a row down,
 * drawn through a graphics layer with scaleY = 2.0 so it fills that space.
 */
private fun Modifier.doubleHeight(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // Example: content 20px high gets a 40px slot and is placed at y = 10.
    layout(placeable.width, placeable.height * 2) {
        placeable.placeWithLayer(
            x = 0,
            y = placeable.height / 2
        ) {
            // The layer scales around its centre by default, so with the half-row offset the
            // stretched glyphs span exactly 0 to 40px.
            scaleY = 2f
        }
    }
}
