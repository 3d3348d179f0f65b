package com.quavotia.parkingapp.data.printing

/**
 * Printing-facing shop info: the shop's name and address.
 */
data class ShopInfo(val name: String, val address: String)
