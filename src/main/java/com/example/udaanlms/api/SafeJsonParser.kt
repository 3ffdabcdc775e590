/*
 * Turns text into a JSONObject after trimming it, returning null instead of throwing for null,
 * blank or unparseable input.
 */
package com.example.udaanlms.api

import org.json.JSONObject

object SafeJsonParser {
    fun parseObject(text: String?): JSONObject? {
        if (text.isNullOrBlank()) return null
        return try {
            JSONObject(text.trim())
        } catch (e: Exception) {
            null
        }
    }
}
