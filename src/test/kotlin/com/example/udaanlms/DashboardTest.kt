/*
 * Exercises the dashboard after login: filter cards, category chips, view-all, the search sheet, a
 * failing pull-to-refresh and the periodic session check. Each test starts from a fresh login and
 * waits for the four-course grid before acting, because the grid and the banner slider load
 * asynchronously. titles reads only the rows the grid currently holds, so assertions follow
 * whichever filter is active.
 */
package com.example.udaanlms

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class DashboardTest : AppTest() {
    private fun titles(dashboard: DashboardActivity) =
        rows(dashboard.findViewById(R.id.rvCoursesGrid)).map { it.findViewById<TextView>(R.id.tvCourseTitle).text.toString() }

    @Test
    fun coursesBannersFiltersAndSearch() {
        val dashboard = start<DashboardActivity>(login("asha@example.com", "asha123"))
        val grid = dashboard.findViewById<RecyclerView>(R.id.rvCoursesGrid)
        waitFor("courses") { grid.adapter!!.itemCount == 4 }
        waitFor("banners") { dashboard.findViewById<ViewPager2>(R.id.bannerSlider).adapter!!.itemCount == 2 }

        // Free, then paid, then the JEE chip narrow the grid to two, two and one titles; view-all
        // brings back all four.
        dashboard.findViewById<View>(R.id.cardFreeCourses).performClick()
        assertEquals(listOf("Foundation Maths", "English Grammar Basics"), titles(dashboard))
        dashboard.findViewById<View>(R.id.cardPaidCourses).performClick()
        assertEquals(listOf("Physics Crash Course", "JEE Chemistry Complete"), titles(dashboard))
        rows(dashboard.findViewById(R.id.rvCategoryChips)).first { texts(it) == listOf("JEE") }.performClick()
        assertEquals(listOf("JEE Chemistry Complete"), titles(dashboard))
        dashboard.findViewById<View>(R.id.tvViewAllCourses).performClick()
        assertEquals(4, titles(dashboard).size)

        dashboard.findViewById<View>(R.id.btnSearch).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Results update as the text changes, with no search button pressed; a query matching
        // nothing shows the empty-search text instead.
        sheet.findViewById<EditText>(R.id.etSearch).setText("physics")
        val results = sheet.findViewById<RecyclerView>(R.id.rvSearchResults)
        assertEquals(listOf("Physics Crash Course", "₹499"), texts(rows(results).single()))
        sheet.findViewById<EditText>(R.id.etSearch).setText("zzz")
        assertEquals(View.VISIBLE, sheet.findViewById<TextView>(R.id.tvEmptySearch).visibility)
    }

    @Test
    fun failedRefreshEndsSpinnerAndSaysSo() {
        val dashboard = start<DashboardActivity>(login("asha@example.com", "asha123"))
        val grid = dashboard.findViewById<RecyclerView>(R.id.rvCoursesGrid)
        waitFor("courses") { grid.adapter!!.itemCount == 4 }
        backend.stop()
        val swipe = dashboard.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Setting isRefreshing by hand does not notify the listener, so the private listener is
        // read by reflection and invoked as a real swipe would.
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitToast("Network Error. Please retry.")
        assertFalse(swipe.isRefreshing)
        // A failed refresh must stop the spinner yet keep the four courses already shown.
        assertEquals(4, grid.adapter!!.itemCount)
    }

    @Test
    fun sessionNoLongerAcceptedReturnsToLogin() {
        // Shortens the watcher's polling so the revoked session is noticed within the test; the
        // finally block restores the interval because it is shared with later tests in the same
        // JVM.
        SessionWatcher.intervalMs = 100
        try {
            val dashboard = start<DashboardActivity>(login("asha@example.com", "asha123"))
            // Logging the token out through the API makes the server reject it while the app still
            // holds it; the app must then clear the stored user id to 0.
            call("logout.php", "{}", SessionManager(RuntimeEnvironment.getApplication()).getToken())
            assertEquals(LoginActivity::class.java.name, started(dashboard).component!!.className)
            waitToast("Your session has expired. Please login again.")
            assertEquals(0, SessionManager(dashboard).getUserId())
        } finally {
            SessionWatcher.intervalMs = 30_000
        }
    }
}
