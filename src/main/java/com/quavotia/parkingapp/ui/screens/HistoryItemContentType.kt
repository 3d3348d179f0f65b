/*
 * Adapts a per-item content-type function to the index-based form that lazy lists take.
 */
package com.quavotia.parkingapp.ui.screens

internal class HistoryItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
