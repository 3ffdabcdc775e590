// Part of the stand-in for the app's PHP backend (see BackendServer.kt): get_my_live_classes.php.
package com.example.udaanlms.backend

class LiveClass(val id: Int, val courseId: Int, val title: String, val liveUrl: String, val chatUrl: String, val startTime: String)

internal fun BackendServer.liveRoutes() = mapOf<String, Handler>(
    "get_my_live_classes.php" to { r ->
        val s = student(r)
        list(data.liveClasses.filter { owns(s, "course", it.courseId) }
            .map { c -> tree(c, "course_name" to data.courses.first { it.id == c.courseId }.title) })
    },
)
