package com.quavotia.parkingapp.data.payments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.net.URLDecoder
import java.util.Locale
import kotlin.math.max

/**
 * Pure helpers for working with a UPI payment QR offline (no network).
 * These helpers let us:
 *
 *  - [import] a photo/gallery/screenshot and recover the `upi://pay` payload;
 *  - [encode] that payload into a QR bitmap to be scanned;
 *  - [withAmount] append the bill's `am` so the UPI app fills the amount —
 *    but never for a signed QR or a `mode=02` QR.
 */
object UpiQr {

    /** Outcome of trying to turn a picked image into a UPI payload. */
    sealed class ImportResult {
        data class Ok(val upiText: String) : ImportResult()
        object NoQrFound : ImportResult()       // decoded nothing scannable
        object NotUpi : ImportResult()           // a QR, but not a upi:// payload
        object Unreadable : ImportResult()       // couldn't open/decode the file
    }

    /**
     * Decode the QR in an image picked via the system picker (a content:// Uri).
     */
    fun `import`(context: Context, uri: Uri): ImportResult {
        val bitmap = loadBitmap(context, uri) ?: return ImportResult.Unreadable
        val text = decode(bitmap) ?: return ImportResult.NoQrFound
        return if (isUpi(text)) ImportResult.Ok(text.trim()) else ImportResult.NotUpi
    }

    /** True if [text] looks like a scannable UPI payment payload. */
    fun isUpi(text: String): Boolean = text.trim().startsWith("upi://", ignoreCase = true)

    /** Parse the query params of a `upi://pay?...` string. */
    private fun params(upiText: String): Map<String, String> {
        // Without '?', the query is empty and the map is empty. For a repeated key, the last value
        // wins.
        val query = upiText.substringAfter('?', "")
        return query.split('&').mapNotNull { pair ->
            val key = pair.substringBefore('=', "").lowercase(Locale.ROOT)
            if (key.isEmpty()) return@mapNotNull null
            val raw = pair.substringAfter('=')
            val value = try {
                // '+' becomes a space. A malformed escape such as "%zz" throws, and the raw text
                // is kept.
                URLDecoder.decode(raw, "UTF-8")
            } catch (t: Throwable) {
                raw
            }
            key to value
        }.toMap()
    }

    /** Payee display name (`pn`), falling back to the VPA (`pa`) or null. */
    fun payeeName(upiText: String): String? {
        val p = params(upiText)
        return p["pn"]?.takeIf { it.isNotBlank() } ?: p["pa"]
    }

    /** Payee VPA (`pa`), or null. */
    fun upiId(upiText: String): String? = params(upiText)["pa"]

    /**
     * Return [upiText] with amount [amount] (rupees) appended as `am` (plus
     * `cu=INR` if absent), so the paying app fills it in on open. Rules:
     *  - a signed QR (`sign` param) → return unchanged;
     *  - a `mode=02` QR → return unchanged;
     *  - an existing `am` → return unchanged;
     *  - otherwise → `am` (and `cu`) appended to the query.
     * Amount is formatted to 2 dp with a '.' separator.
     */
    fun withAmount(upiText: String, amount: Double): String {
        val p = params(upiText)
        if (p.containsKey("sign")) return upiText
        // Only the value's exact text "02" matches.
        if (p["mode"] == "02") return upiText
        if (p.containsKey("am")) return upiText
        // Locale.US keeps the '.' separator, so 45.5 becomes "45.50".
        val amStr = String.format(Locale.US, "%.2f", amount)
        val sep = if (upiText.contains('?')) "&" else "?"
        val cu = if (p.containsKey("cu")) "" else "&cu=INR"
        return "$upiText${sep}am=$amStr$cu"
    }

    // ── QR encode / decode ───────────────────────────────────────────────

    /** Render [text] as a square QR bitmap of [sizePx]. */
    fun encode(text: String, sizePx: Int): Bitmap {
        val hints = mapOf(
            EncodeHintType.MARGIN to 1,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
        )
        // The matrix can be larger than sizePx when the code needs more modules, so the bitmap is
        // sized from the matrix.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        val pixels = IntArray(matrix.width * matrix.height)
        for (i in pixels.indices) {
            // Row-major: with width 300, i=601 gives x=1 and y=2.
            val x = i % matrix.width
            val y = i / matrix.width
            pixels[i] = if (matrix.get(x, y)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
        // The pixels are fully opaque, so RGB_565 loses no alpha.
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.RGB_565)
    }

    /** Decode the first QR in [bitmap], or null. Tries normal then inverted image. */
    private fun decode(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.TRY_HARDER to true,
        )
        // First pass: as-is. Second: invert luminance.
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
        } catch (t: Throwable) {
            try {
                // The inverted pass catches light-on-dark codes. Any decode exception there, such
                // as not found or a bad checksum, ends in null.
                MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source.invert())), hints).text
            } catch (t2: Throwable) {
                null
            }
        }
    }

    /** Load a (downsampled) Bitmap from a content Uri. */
    private fun loadBitmap(context: Context, uri: Uri): Bitmap? = try {
        // Pass 1: bounds only, to compute a sample size that keeps the decode fast.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        var sample = 1
        // Keep doubling the sample size while the longer side would stay at least maxDim px.
        val maxDim = 1600
        // For 4000x3000, 4000/2=2000 is at least 1600, so sample becomes 2. 4000/4=1000 is below
        // 1600, so it stops there. If bounds decoding failed, outWidth and outHeight stay -1 and
        // sample stays 1.
        while (max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxDim) sample *= 2
        val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample }
        // The stream is opened again because the bounds pass consumed the first one. A null stream
        // or a failed decode yields null, which import reports as Unreadable.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOpts) }
    } catch (t: Throwable) {
        null
    }
}
