/*
 * Holds a note with its price as a string; priceValue trims and parses it, falling back to 0.0
 * when the price is missing or non-numeric.
 */
package com.example.udaanlms.models

import com.google.gson.annotations.SerializedName

data class Note(
    val id: Int = 0,
    val title: String = "",
    val price: String? = null,
    @SerializedName("is_purchased") val isPurchased: Boolean = false,
    val can_open: Boolean = false
) {
    fun isPurchasedOrUnlocked(): Boolean = isPurchased
    val priceValue: Double get() = price?.trim()?.toDoubleOrNull() ?: 0.0
}
