/*
 * Content-type function that returns null for every item it is given.
 */
package com.quavotia.parkingapp.ui.screens

internal object HistoryItemNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
