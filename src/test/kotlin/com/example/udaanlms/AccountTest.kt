/*
 * Drives the account screens end to end: sign-up, login, profile, test history, logout and
 * notifications. Each test starts a screen, fills fields and clicks views, then checks the
 * resulting toast, the started intent or the list contents. It waits for network-backed results
 * before making assertions.
 */
package com.example.udaanlms

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : AppTest() {
    /**
     * Clicks the given view and returns the intent that the click started.
     */
    private fun open(from: Activity, button: Int): Intent {
        from.findViewById<View>(button).performClick()
        return started(from)
    }

    private fun signUp(screen: Activity, vararg fields: String) {
        // Pairs field ids with the given texts in order; any extra texts are ignored.
        listOf(R.id.etName, R.id.etEmail, R.id.etPassword).zip(fields) { id, text -> screen.findViewById<EditText>(id).setText(text) }
        screen.findViewById<View>(R.id.btnSignup).performClick()
    }

    @Test
    fun signUpThenLogIn() {
        // Goes from the login screen through its sign-up link, then fills in and submits the form
        // on the sign-up screen that opens.
        signUp(start<SignupActivity>(open(start<LoginActivity>(), R.id.tvGoToSignup)), "Mira Das", "mira@example.com", "mira123")
        waitToast("Registered successfully")
        login("mira@example.com", "mira123")
        assertEquals("Welcome Mira Das", toast())
    }

    @Test
    fun signUpRefusesEmptyFieldAndTakenEmail() {
        val signup = start<SignupActivity>()
        // A password of a single space trims to empty, so the validation toast appears and no
        // request is sent.
        signUp(signup, "Asha", "asha@example.com", " ")
        assertEquals("Please enter name, email and password", toast())
        signUp(signup, "Asha", "asha@example.com", "secret")
        // The second attempt reaches the server, and the taken email is reported through the
        // server's message.
        waitToast("Email already registered")
    }

    @Test
    fun profileOpensHistoryAndLogsOut() {
        val profile = start<ProfileActivity>(open(start<DashboardActivity>(login("ravi@example.com", "ravi123")), R.id.navProfile))
        val info = profile.findViewById<View>(R.id.tvPhone).parent as View
        // The profile counts as loaded once the info container shows five texts; the first three
        // are name, email and phone.
        waitFor("profile") { texts(info).size == 5 }
        assertEquals(listOf("Ravi Kumar", "ravi@example.com", "9876500002"), texts(info).take(3))
        assertEquals(TestHistoryActivity::class.java.name, open(profile, R.id.btnTestHistory).component!!.className)

        val next = open(profile, R.id.btnLogout)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Logout must clear the task, so back cannot return to signed-in screens.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // After logout, a fresh login from another device id must still succeed.
        assertTrue(call("login.php", """{"email":"ravi@example.com","password":"ravi123","device_id":"b"}""").contains("\"status\":\"success"))
    }

    @Test
    fun notificationsAreListed() {
        val list = start<NotificationsActivity>(open(start<DashboardActivity>(login("asha@example.com", "asha123")), R.id.btnNotifications))
            .findViewById<RecyclerView>(R.id.rvNotifications)
        // Waits for both notifications; row 1 is checked in RowAdapter's order of title, message
        // and creation time.
        waitFor("notifications") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Live class", "Mechanics live class on 2 June at 5 pm.", "2026-05-20 12:30:00"), texts(rows(list)[1]))
    }
}
