/*
 * An Exception subclass that carries a message and an optional cause, which defaults to null.
 */
package com.quavotia.parkingapp.data.printing

class PrintException(message: String, cause: Throwable? = null) : Exception(message, cause)
