/*
 * Key function that ignores its item and always returns null.
 */
package com.quavotia.parkingapp.ui.screens

@Suppress("UNUSED_PARAMETER")
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
