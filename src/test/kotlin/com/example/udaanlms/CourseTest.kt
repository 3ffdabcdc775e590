/*
 * Drives the course screens against the local backend server that AppTest starts: dashboard grid
 * to course detail, detail to subjects and chapters, and the my-courses and test-history lists.
 * Most tests enter through courseFromDashboard, which logs in, waits for the four-course grid and
 * clicks one title's details button, so each detail screen receives the intent the app itself
 * builds. Results are read from on-screen text and from the intents the screens start. Where the
 * server must have recorded something, the test also makes raw calls to its endpoints.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CourseTest : AppTest() {
    /**
     * Returns the detail intent rather than an activity, so each test can choose between start and
     * a controller whose lifecycle it drives itself.
     */
    private fun courseFromDashboard(email: String, password: String, title: String): Intent {
        val dashboard = start<DashboardActivity>(login(email, password))
        val grid = dashboard.findViewById<RecyclerView>(R.id.rvCoursesGrid)
        // The grid fills asynchronously; rows are read only once all four courses have arrived,
        // otherwise first could miss the wanted title.
        waitFor("courses") { grid.adapter!!.itemCount == 4 }
        rows(grid).first { it.findViewById<TextView>(R.id.tvCourseTitle).text == title }
            .findViewById<View>(R.id.btnViewDetails).performClick()
        return started(dashboard)
    }

    @Test
    fun detailShowsPriceMrpDiscountFeaturesAndShares() {
        val detail = start<CourseDetailActivity>(courseFromDashboard("asha@example.com", "asha123", "Physics Crash Course"))
        assertEquals("₹499", detail.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("₹999", detail.findViewById<TextView>(R.id.tvMrp).text.toString())
        // The course costs 499 against an MRP of 999, a saving of 500 or about 50.05%, which the
        // screen must show as a whole percent.
        assertEquals("50% off", detail.findViewById<TextView>(R.id.tvDiscount).text.toString())
        assertTrue(texts(detail.findViewById<LinearLayout>(R.id.layoutFeatures)).contains("✔  Validity : 12 months"))
        val buy = detail.findViewById<TextView>(R.id.btnBuyNow)
        assertEquals("Buy Now", buy.text.toString())
        detail.findViewById<View>(R.id.btnShare).performClick()
        assertEquals(Intent.ACTION_CHOOSER, started(detail).action)
    }

    @Test
    fun purchasedCourseOffersStartLearning() {
        val detail = start<CourseDetailActivity>(courseFromDashboard("ravi@example.com", "ravi123", "Physics Crash Course"))
        val buy = detail.findViewById<TextView>(R.id.btnBuyNow)
        // The second test student already owns this course, so the same button offers learning
        // instead of buying and opens course 2 directly.
        assertEquals("📖 Start Learning", buy.text.toString())
        buy.performClick()
        assertEquals(2, started(detail).getIntExtra("COURSE_ID", 0))
    }

    @Test
    fun enrollingInFreeCourseRecordsItAndOpensSubjects() {
        val detail = start<CourseDetailActivity>(courseFromDashboard("asha@example.com", "asha123", "Foundation Maths"))
        val buy = detail.findViewById<TextView>(R.id.btnBuyNow)
        // The free-enrolment label appears only after an asynchronous check, so a click before it
        // would exercise a different state of the button.
        waitFor("enrolment check") { buy.text == "Enroll Now (FREE) 🚀" }
        buy.performClick()
        val subjects = started(detail)
        assertEquals(SubjectsActivity::class.java.name, subjects.component!!.className)
        // Confirms that enrolment reached the server, not just the app's local state.
        assertTrue(call("get_my_courses.php?student_id=1").contains("\"title\":\"Foundation Maths\""))

        val screen = start<SubjectsActivity>(subjects)
        val grid = screen.findViewById<RecyclerView>(R.id.rvSubjects)
        waitFor("subjects") { grid.adapter!!.itemCount == 2 }
        assertTrue(texts(rows(grid)[0]).contains("Algebra"))
        // The second subject row must pass its own id, 2, and carry the course title forward to
        // the chapters screen.
        rows(grid)[1].performClick()
        val chapters = started(screen)
        assertEquals(2, chapters.getIntExtra("SUBJECT_ID", 0))
        assertEquals("Foundation Maths", chapters.getStringExtra("COURSE_TITLE"))
    }

    @Test
    fun leavingDetailWhileEnrollingOpensNothing() {
        // Built with a controller instead of start so the activity can be destroyed while its
        // enrolment request is still in flight.
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java,
            courseFromDashboard("asha@example.com", "asha123", "Foundation Maths")).setup()
        val buy = detail.get().findViewById<TextView>(R.id.btnBuyNow)
        waitFor("enrolment check") { buy.text == "Enroll Now (FREE) 🚀" }
        buy.performClick()
        detail.pause().stop().destroy()
        // Waits about a second in fixed steps, because the condition is an absence that waitFor
        // cannot detect; a response that arrives after destroy must start nothing.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(null, shadowOf(detail.get()).nextStartedActivity)
    }

    @Test
    fun subjectsOfUnknownCourseFailToLoad() {
        start<SubjectsActivity>(Intent().putExtra("COURSE_ID", 99).putExtra("COURSE_TITLE", "Gone"))
        waitToast("Could not load subjects.")
    }

    @Test
    fun myCoursesMergesSourcesAndContinuesLearning() {
        start<DashboardActivity>(login("ravi@example.com", "ravi123"))
        // Course 4 is unlocked only locally, while the server lists course 2 for this student, so
        // two rows show that both sources were combined.
        SessionManager(org.robolectric.RuntimeEnvironment.getApplication()).saveUnlockedCourse(4)
        CourseProgressManager(org.robolectric.RuntimeEnvironment.getApplication())
            .saveProgress(2, "Physics Crash Course", "", 4, "Laws of Motion", "Newton's First Law", "https://youtu.be/aqz-KE-bpKQ")
        val mine = start<MyCoursesActivity>()
        val grid = mine.findViewById<RecyclerView>(R.id.rvMyCourses)
        waitFor("my courses") { grid.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, mine.findViewById<View>(R.id.emptyState).visibility)
        // The continue card joins the saved chapter and lecture titles with a bullet, and resume
        // must reopen chapter 4 in the player.
        assertEquals("Laws of Motion • Newton's First Law", mine.findViewById<TextView>(R.id.tvContinueSubTitle).text.toString())
        mine.findViewById<View>(R.id.btnResume).performClick()
        val player = started(mine)
        assertEquals(CoursePlayerActivity::class.java.name, player.component!!.className)
        assertEquals(4, player.getIntExtra("CHAPTER_ID", 0))
        rows(grid)[0].performClick()
        assertEquals(SubjectsActivity::class.java.name, started(mine).component!!.className)
    }

    @Test
    fun testHistoryListsAttempts() {
        login("ravi@example.com", "ravi123")
        // Submits one answer for student 2 straight to the API, as another client would; the
        // history screen must then show the server's score of 1 out of 3.
        call("submit_paid_test.php", """{"student_id":2,"test_id":1,"answers":{"1":"b"}}""")
        val history = start<TestHistoryActivity>()
        val list = history.findViewById<RecyclerView>(R.id.rvTestHistory)
        waitFor("history") { list.adapter!!.itemCount == 1 }
        assertTrue(texts(rows(list)[0]).containsAll(listOf("Maths Practice Test", "1/3")))
    }
}
