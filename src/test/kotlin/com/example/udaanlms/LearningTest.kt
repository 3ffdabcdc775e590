/*
 * Walks the learning path from subjects to chapters to the lecture player, then checks that
 * playback is remembered for continue-learning and that a downloaded lecture plays offline. The
 * player helper enrols student 1 in course 1 through the API and clicks through Algebra and Linear
 * Equations, so both main tests begin from a player listing two lectures. list waits until a
 * recycler reaches an exact row count before returning it, and loaded reads the last URL the
 * player's web view loaded.
 */
package com.example.udaanlms

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LearningTest : AppTest() {
    private fun list(a: Activity, id: Int, count: Int) =
        a.findViewById<RecyclerView>(id).also { l -> waitFor("$count rows") { l.adapter!!.itemCount == count } }

    private fun loaded(a: Activity) = shadowOf(a.findViewById<WebView>(R.id.webViewPlayer)).lastLoadedUrl

    /** Asha enrols in course 1 and goes subjects -> Algebra -> Linear Equations; the player lists its lectures. */
    private fun player(): CoursePlayerActivity {
        login("asha@example.com", "asha123")
        // Enrols through the API so the subjects screen is reached without going through the
        // detail screen's buying flow.
        call("buy_course.php", """{"student_id":1,"course_id":1}""")
        val subjects = start<SubjectsActivity>(Intent().putExtra("COURSE_ID", 1).putExtra("COURSE_TITLE", "Foundation Maths"))
        rows(list(subjects, R.id.rvSubjects, 2))[0].performClick()
        val chapters = start<ChaptersActivity>(started(subjects))
        assertEquals("Algebra", chapters.findViewById<TextView>(R.id.tvSubjectName).text.toString())
        // Chapters are matched on their whole text list, so a row showing any extra text would not
        // match.
        rows(list(chapters, R.id.rvChapters, 2)).first { texts(it) == listOf("Linear Equations") }.performClick()
        val player = start<CoursePlayerActivity>(started(chapters))
        list(player, R.id.rvLectures, 2)
        return player
    }

    @Test
    fun lecturePlayedFromChaptersIsResumedByContinueLearning() {
        val player = player()
        rows(player.findViewById(R.id.rvLectures))[0].performClick()
        // A hosted lecture plays through an autoplay embed URL, and the session records lecture 1
        // as the last one under key 1.
        assertEquals("https://www.youtube-nocookie.com/embed/aqz-KE-bpKQ?autoplay=1", loaded(player))
        assertEquals(1, SessionManager(RuntimeEnvironment.getApplication()).getLastLectureId(1))

        val mine = start<MyCoursesActivity>()
        assertEquals("Linear Equations • Introduction to Linear Equations", mine.findViewById<TextView>(R.id.tvContinueSubTitle).text.toString())
        mine.findViewById<View>(R.id.btnResume).performClick()
        val resumed = start<CoursePlayerActivity>(started(mine))
        // Resuming must reload exactly the URL played before, show the same title and refill the
        // lecture list.
        assertEquals(loaded(player), loaded(resumed))
        assertEquals("Introduction to Linear Equations", resumed.findViewById<TextView>(R.id.tvLectureTitle).text.toString())
        list(resumed, R.id.rvLectures, 2)
    }

    @Test
    fun downloadedLectureIsListedAndPlaysOffline() {
        val player = player()
        rows(player.findViewById(R.id.rvLectures))[1].performClick()
        // A file lecture is served from the files path beside the API base, so the expected URL is
        // derived from the server's own API URL.
        assertEquals(backend.url.replace("/api/", "/files/lecture1.mp4"), loaded(player))
        player.findViewById<View>(R.id.btnDownload).performClick()
        waitToast("Downloaded to App Downloads! 📥")
        assertEquals(View.GONE, player.findViewById<View>(R.id.btnDownload).visibility)

        val downloads = start<DownloadsActivity>()
        val row = rows(downloads.findViewById(R.id.rvDownloads)).single()
        assertTrue(texts(row).contains("Solving Linear Equations"))
        row.performClick()
        val open = started(downloads)
        assertTrue(open.getBooleanExtra("IS_OFFLINE", false))
        val offline = start<CoursePlayerActivity>(open)
        // Offline playback loads the saved file by its local path with a file scheme and hides the
        // lecture list.
        assertEquals("file://" + open.getStringExtra("LECTURE_URL"), loaded(offline))
        assertEquals(View.GONE, offline.findViewById<View>(R.id.rvLectures).visibility)
    }

    @Test
    fun chaptersOfUnknownSubjectFailToLoad() {
        start<ChaptersActivity>(Intent().putExtra("SUBJECT_ID", 99).putExtra("SUBJECT_NAME", "Gone"))
        waitToast("Could not load chapters.")
    }
}
