/*
 * Content-type function that ignores its item and always returns null.
 */
package com.quavotia.parkingapp.ui.screens

@Suppress("UNUSED_PARAMETER")
internal object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
