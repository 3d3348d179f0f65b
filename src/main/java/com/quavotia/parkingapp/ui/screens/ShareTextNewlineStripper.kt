/*
 * Replaces every '\n' in a cell with a space; '\r' is left unchanged.
 */
package com.quavotia.parkingapp.ui.screens

internal object ShareTextNewlineStripper : (String) -> CharSequence {
    override fun invoke(cell: String): CharSequence = cell.replace('\n', ' ')
}
