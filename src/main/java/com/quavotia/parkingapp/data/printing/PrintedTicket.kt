package com.quavotia.parkingapp.data.printing

/**
 * A receipt ready to print: the [bytes] go to the printer, [lines] power the
 * on-screen preview.
 */
class PrintedTicket(val bytes: ByteArray, val lines: List<PreviewLine>, val width: Int)
