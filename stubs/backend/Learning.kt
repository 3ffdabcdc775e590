// Part of the stand-in for the app's PHP backend (see BackendServer.kt): chapters.php and lectures.php.
package com.example.udaanlms.backend

class Chapter(val id: Int, val subjectId: Int, val title: String)
class Lecture(val id: Int, val chapterId: Int, val title: String, val videoUrl: String)

internal fun BackendServer.learningRoutes() = mapOf<String, Handler>(
    "chapters.php" to { r ->
        val id = r.int("subject_id")
        if (data.subjects.none { it.id == id }) err(404, "Subject not found") else list(data.chapters.filter { it.subjectId == id })
    },
    "lectures.php" to { r ->
        val id = r.int("chapter_id")
        if (data.chapters.none { it.id == id }) err(404, "Chapter not found")
        else list(data.lectures.filter { it.chapterId == id }.map { tree(it, "video_url" to fileUrl(it.videoUrl)) })
    },
)
