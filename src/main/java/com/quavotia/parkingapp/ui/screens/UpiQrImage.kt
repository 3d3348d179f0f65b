/*
 * Draws a payment QR from the tenant's UPI text. The amount is merged into the text and the result
 * is encoded to a bitmap. The image is then captioned with the payee name and UPI id, both read
 * back from the unmodified text.
 */
package com.quavotia.parkingapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.quavotia.parkingapp.data.payments.UpiQr

/**
 * The tenant's UPI QR with the bill [amount] filled in (unless the QR forbids it), to be scanned
 * by the customer's UPI app, captioned with the payee name and UPI id.
 */
@Composable
internal fun UpiQrImage(upiText: String, amount: Double) {
    // Keyed on upiText and amount, so the QR is re-encoded only when one of them changes, not on
    // every recomposition.
    val bitmap = remember(upiText, amount) {
        // 480 is the size passed to the encoder; Image then fits the bitmap into a 200 dp box.
        UpiQr.encode(UpiQr.withAmount(upiText, amount), 480).asImageBitmap()
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(bitmap = bitmap, contentDescription = "UPI QR", modifier = Modifier.size(200.dp))
        // The captions read the original upiText, not the amount-filled one, and each line is
        // skipped when UpiQr returns null for it.
        UpiQr.payeeName(upiText)?.let { Text("Pay to $it", style = MaterialTheme.typography.bodyMedium) }
        UpiQr.upiId(upiText)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
