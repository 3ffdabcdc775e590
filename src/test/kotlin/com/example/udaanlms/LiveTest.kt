/*
 * Opens live classes from the dashboard's bottom navigation and checks the list, the live player
 * and the empty state. The second test student is enrolled in the class's course and sees one row;
 * the first student sees none. The player test covers the video and chat web views, the script
 * bridge, rotation and the info and chat tabs.
 */
package com.example.udaanlms

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LiveTest : AppTest() {
    private fun liveClasses(email: String, password: String): LiveClassesActivity {
        val dashboard = start<DashboardActivity>(login(email, password))
        dashboard.findViewById<View>(R.id.navLive).performClick()
        // The declared return type fixes start's reified type, so the started intent is opened as
        // LiveClassesActivity.
        return start(started(dashboard))
    }

    @Test
    fun enrolledStudentPlaysOwnClass() {
        val screen = liveClasses("ravi@example.com", "ravi123")
        val list = screen.findViewById<RecyclerView>(R.id.rvLiveClasses)
        waitFor("live classes") { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Mechanics Live Class", "Physics Crash Course"), texts(rows(list).single()).take(2))
        rows(list)[0].performClick()
        val player = start<LivePlayerActivity>(started(screen))
        fun view(id: Int) = player.findViewById<View>(id)
        val video = shadowOf(view(R.id.webViewLive) as WebView)
        assertEquals("https://www.youtube-nocookie.com/embed/aqz-KE-bpKQ?autoplay=1", video.lastLoadedUrl)
        // The video web view must expose a WebAppInterface to page scripts under the name Android.
        assertTrue(video.getJavascriptInterface("Android") is WebAppInterface)
        // Chat loads for the same video id as the embedded player.
        assertEquals("https://www.youtube.com/live_chat?v=aqz-KE-bpKQ", shadowOf(view(R.id.webViewChat) as WebView).lastLoadedUrl)
        assertEquals("Mechanics Live Class", texts(view(R.id.header))[0])
        view(R.id.btnRotate).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.requestedOrientation)
        // The info and chat tabs switch the chat container between GONE and VISIBLE.
        view(R.id.tabInfo).performClick()
        assertEquals(listOf("Physics Crash Course"), texts(view(R.id.infoSection)))
        assertEquals(View.GONE, view(R.id.chatContainer).visibility)
        view(R.id.tabChat).performClick()
        assertEquals(View.VISIBLE, view(R.id.chatContainer).visibility)
    }

    @Test
    fun noEnrolmentsShowEmptyState() {
        val empty = liveClasses("asha@example.com", "asha123").findViewById<View>(R.id.emptyState)
        waitFor("empty state") { empty.visibility == View.VISIBLE }
    }
}
