/*
 * Keeps a pair's String and drops its Float: ("A", 2.5f) gives "A".
 */
package com.quavotia.parkingapp.ui.screens

internal object ShareTextPairFirst : (Pair<String, Float>) -> CharSequence {
    override fun invoke(pair: Pair<String, Float>): CharSequence = pair.first
}
