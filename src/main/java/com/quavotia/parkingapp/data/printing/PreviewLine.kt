package com.quavotia.parkingapp.data.printing

/**
 * One recorded line of the ticket, with the styles active when it was printed.
 * The same structure drives preview and bytes, so the preview matches what the
 * printer emits.
 */
data class PreviewLine(
    val text: String,
    val center: Boolean,
    val bold: Boolean,
    val tall: Boolean,
    val wide: Boolean,
)
