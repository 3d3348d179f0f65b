/*
 * Shared singleton string callback that does nothing, for slots that need no handler.
 */
package com.quavotia.parkingapp.ui.screens

internal object NoOpStringAction : (String) -> Unit {
    override fun invoke(text: String) {}
}
