/*
 * Turns an item-based content-type function into an index-based lookup over a fixed list.
 */
package com.quavotia.parkingapp.ui.screens

internal class ItemContentTypeAtAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
