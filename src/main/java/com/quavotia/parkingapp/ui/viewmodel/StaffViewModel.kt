package com.quavotia.parkingapp.ui.viewmodel

// A PIN is 4 to 6 digits.
private val PIN_PATTERN = "^\\d{4,6}$".toRegex()
