/*
 * Adapts an item-to-key function so keys are looked up by list index.
 */
package com.quavotia.parkingapp.ui.screens

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
