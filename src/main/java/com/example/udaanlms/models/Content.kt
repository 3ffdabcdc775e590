/*
 * Holds the content records shown across the app. Most fields have defaults and nullable optional
 * values, so a missing key leaves a default rather than failing.
 */
package com.example.udaanlms.models

data class Subject(val id: Int = 0, val name: String = "", val icon: String? = null)

data class Chapter(val id: Int = 0, val title: String = "")
data class Lecture(val id: Int = 0, val title: String = "", val video_url: String? = null)
data class LiveClass(
    val title: String = "",
    val course_name: String? = null,
    val live_url: String? = null,
    val chat_url: String? = null,
    val start_time: String? = null
)
data class StudyMaterial(val title: String = "")
data class Test(val title: String = "")

/**
 * All four values are nullable strings, and TestHistoryAdapter supplies the fallbacks when showing
 * them.
 */
data class TestHistory(
    val test_title: String? = null,
    val score: String? = null,
    val total_questions: String? = null,
    val attempted_at: String? = null
)

/**
 * Unlike the other records, every field here must be given when it is built.
 */
data class DownloadedItem(
    val id: String,
    val title: String,
    val type: String,
    val fileUrl: String,
    val localFilePath: String
)
