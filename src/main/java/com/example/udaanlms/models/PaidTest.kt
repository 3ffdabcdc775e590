/*
 * Holds a store test with its numbers kept as strings and parsed on each read. TestStoreActivity
 * treats a priceValue of 0.0 or below as free.
 */
package com.example.udaanlms.models

data class PaidTest(
    val id: Int = 0,
    val title: String = "",
    val thumbnail: String? = null,
    val type: String? = null,
    val price: String? = null,
    val total_questions: String? = null,
    val duration_minutes: String? = null,
    val can_open: Boolean = false
) {
    val priceValue: Double get() = price?.trim()?.toDoubleOrNull() ?: 0.0
    /**
     * Parses as a decimal and then truncates, so "12.0" gives 12 and "abc" gives 0; the same rule
     * applies to the duration.
     */
    val totalQuestionsInt: Int get() = total_questions?.trim()?.toDoubleOrNull()?.toInt() ?: 0
    val durationMinutesInt: Int get() = duration_minutes?.trim()?.toDoubleOrNull()?.toInt() ?: 0
}

data class PaidTestQuestion(
    val id: Int = 0,
    val question: String = "",
    val option_a: String = "",
    val option_b: String = "",
    val option_c: String = "",
    val option_d: String = ""
)
