/*
 * Wraps a toast callback as a one-argument function object, passing messages unchanged.
 */
package com.quavotia.parkingapp.ui.screens

internal class ToastForwarder(private val toast: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(message: String) {
        toast(message)
    }
}
