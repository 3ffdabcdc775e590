/*
 * Covers how the app enters and refuses sessions: launcher routing without a session, a successful
 * login with its unlock sync, refused logins and settings-driven branding. Logins go through the
 * login screen's own fields via AppTest.login, so the dashboard intent and the toasts are the ones
 * the app itself produces. One test listens to java.util.logging records under OkHttp's client
 * logger to see what network logging would reveal.
 */
package com.example.udaanlms

import android.graphics.Color
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    @Test
    fun launcherWithoutSessionOpensLogin() {
        val main = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.example.udaanlms")!!
        // The launcher entry is the dashboard, which without a stored session must start the login
        // screen and finish itself.
        assertEquals(DashboardActivity::class.java.name, main.component!!.className)
        val dashboard = start<DashboardActivity>(main)
        assertEquals(LoginActivity::class.java.name, started(dashboard).component!!.className)
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun goodLoginOpensDashboardAndSyncsUnlockedContent() {
        val logged = mutableListOf<String>()
        // Collects every message logged under this logger while the login runs; the handler is
        // removed straight afterwards so other tests are not captured.
        val okhttp = Logger.getLogger("okhttp3.OkHttpClient").apply { level = Level.ALL }
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okhttp.addHandler(handler)
        val next = login("ravi@example.com", "ravi123")
        okhttp.removeHandler(handler)
        // The log must show the login request yet never the password or anything containing token.
        assertTrue(logged.any { it.contains("login.php") } && logged.none { it.contains("ravi123") || it.contains("token") })
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertEquals("Welcome Ravi Kumar", toast())
        val session = SessionManager(RuntimeEnvironment.getApplication())
        // The unlocked courses, notes and tests from the login response are saved into the
        // session.
        assertEquals(setOf(2), session.getUnlockedCourses())
        assertEquals(setOf(2), session.getUnlockedNotes())
        assertTrue(session.getUnlockedTests().contains(2))
        val dashboard = start<DashboardActivity>(next)
        assertEquals("Hello, Ravi Kumar", dashboard.findViewById<TextView>(R.id.tvGreeting).text.toString())
    }

    @Test
    fun refusedLogins() {
        val login = start<LoginActivity>()
        val email = login.findViewById<EditText>(R.id.etEmail)
        val password = login.findViewById<EditText>(R.id.etPassword)
        email.setText("  ")
        password.setText("x")
        login.findViewById<TextView>(R.id.btnLogin).performClick()
        // A blank email is refused before any request is sent, so the toast is read at once rather
        // than awaited.
        assertEquals("Please enter email and password", toast())

        email.setText("asha@example.com")
        password.setText("wrong")
        login.findViewById<TextView>(R.id.btnLogin).performClick()
        waitToast("Invalid email or password")

        // Logging the same account in from another device id through the API makes the next app
        // login hit a device conflict: a dialog appears and no dashboard is started.
        call("login.php", """{"email":"asha@example.com","password":"asha123","device_id":"other-phone"}""")
        password.setText("asha123")
        login.findViewById<TextView>(R.id.btnLogin).performClick()
        waitFor("device dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("another device") })
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun brandingComesFromFetchedSettings() {
        val login = start<LoginActivity>()
        val button = login.findViewById<TextView>(R.id.btnLogin)
        // The button tint and, after login, the header title change only once the fetched settings
        // arrive, so both are awaited.
        waitFor("theme colour") { button.backgroundTintList?.defaultColor == Color.parseColor("#6A1B9A") }
        val dashboard = start<DashboardActivity>(login("neha@example.com", "neha123"))
        val title = dashboard.findViewById<TextView>(R.id.tvHeaderTitle)
        waitFor("fetched header") { title.text.toString() == "Demo Academy ▾" }
    }
}
