/*
 * Keeps a single "last studied" record, stored as Gson JSON under LAST_STUDIED in LMS_PREFS. Each
 * saveProgress replaces the whole record, and getLastStudied returns null when nothing is stored
 * or the JSON cannot be parsed.
 */
package com.example.udaanlms

import android.content.Context
import com.google.gson.Gson

data class LastStudied(
    val courseId: Int,
    val courseTitle: String,
    val thumbnail: String?,
    val chapterId: Int,
    val chapterTitle: String?,
    val lectureTitle: String?,
    val lectureUrl: String?
)

class CourseProgressManager(context: Context) {

    private val prefs = context.getSharedPreferences("LMS_PREFS", Context.MODE_PRIVATE)

    fun saveProgress(
        courseId: Int,
        courseTitle: String,
        thumbnail: String?,
        chapterId: Int = 0,
        chapterTitle: String? = null,
        lectureTitle: String? = null,
        lectureUrl: String? = null
    ) {
        val last = LastStudied(courseId, courseTitle, thumbnail, chapterId, chapterTitle, lectureTitle, lectureUrl)
        // Only the latest course and lecture are kept; saving another course overwrites the
        // previous one.
        prefs.edit().putString(KEY, Gson().toJson(last)).apply()
    }

    fun getLastStudied(): LastStudied? = try {
        // With no stored value the key reads as null, and Gson returns null for null input.
        Gson().fromJson(prefs.getString(KEY, null), LastStudied::class.java)
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val KEY = "LAST_STUDIED"
    }
}
