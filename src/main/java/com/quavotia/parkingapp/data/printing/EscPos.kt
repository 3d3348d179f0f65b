/*
 * Fixed ESC/POS command byte sequences, to be concatenated with text bytes into one raw print job.
 */
package com.quavotia.parkingapp.data.printing

// Minimal ESC/POS command set.
object EscPos {
    val INIT: ByteArray = byteArrayOf(0x1B, 0x40) // ESC @ - initialize printer
    val ALIGN_LEFT: ByteArray = byteArrayOf(0x1B, 0x61, 0x00)
    val ALIGN_CENTER: ByteArray = byteArrayOf(0x1B, 0x61, 0x01)
    val BOLD_ON: ByteArray = byteArrayOf(0x1B, 0x45, 0x01)
    val BOLD_OFF: ByteArray = byteArrayOf(0x1B, 0x45, 0x00)
    val DOUBLE_HEIGHT_ON: ByteArray = byteArrayOf(0x1B, 0x21, 0x10)
    val DOUBLE_HEIGHT_OFF: ByteArray = byteArrayOf(0x1B, 0x21, 0x00)
    /**
     * ESC ! packs bits: 0x08 bold, 0x10 double height, 0x20 double width, giving 0x38; ESC ! 0
     * clears all of them.
     */
    val BIG_BOLD_ON: ByteArray = byteArrayOf(0x1B, 0x21, (0x08 or 0x20 or 0x10).toByte())
    val BIG_BOLD_OFF: ByteArray = byteArrayOf(0x1B, 0x21, 0x00)
    val CUT: ByteArray = byteArrayOf(0x1D, 0x56, 0x01) // GS V 1 - partial cut

    /**
     * n is truncated to one byte, so 256 feeds zero lines and -1 sends 255.
     */
    fun feedLines(n: Int): ByteArray = byteArrayOf(0x1B, 0x64, n.toByte())
}
