/*
 * Lists the five steps the authentication flow switches between.
 */
package com.quavotia.parkingapp.ui.screens

internal enum class AuthMode { SIGN_IN, SIGN_UP, CONFIRM, FORGOT, RESET }
