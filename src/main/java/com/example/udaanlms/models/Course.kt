/*
 * Holds a course as the backend sends it, with the prices, discount and other numbers kept as
 * strings. The getters turn these into usable values with safe fallbacks.
 */
package com.example.udaanlms.models

import com.google.gson.annotations.SerializedName

data class Course(
    val id: Int = 0,
    val title: String = "",
    val description: String? = null,
    val thumbnail: String? = null,
    val price: String? = null,
    val mrp: String? = null,
    val discount: String? = null,
    val price_formatted: String? = null,
    val mrp_formatted: String? = null,
    val savings_text: String? = null,
    val validity: String? = null,
    val features: String? = null,
    val intro_video_url: String? = null,
    val type: String? = null,
    val category: String? = null,
    val level: String? = null,
    @SerializedName("is_purchased") val isPurchased: Boolean = false
) {
    /**
     * Trims and parses the price; " 499 " gives 499.0, and a missing or non-numeric price gives
     * 0.0.
     */
    fun getPriceValue(): Double = price?.trim()?.toDoubleOrNull() ?: 0.0
    fun getMrpValue(): Double = mrp?.trim()?.toDoubleOrNull() ?: 0.0
    /**
     * Parses the discount as a decimal and truncates it, so "12.7" gives 12; a missing or
     * non-numeric discount gives 0.
     */
    fun getDiscountValue(): Int = discount?.trim()?.toDoubleOrNull()?.toInt() ?: 0
    fun getDisplayDescription(): String = description?.trim().orEmpty()
    fun getFeaturesRawString(): String = features.orEmpty()
    fun getIntroVideoUrl(): String = intro_video_url?.trim().orEmpty()
}
