/*
 * Keeps the signed-in user, tokens, device and session details, unlocked notes, courses and tests,
 * and the last lecture per course in one private SharedPreferences file. Writes use apply(), so
 * they are saved asynchronously. The session getters fall back to login-time values when no
 * separate session value was stored. forceLogout clears storage, blanks the ApiClient token, shows
 * an optional toast on the main thread and opens LoginActivity in a fresh task.
 */
package com.example.udaanlms

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.example.udaanlms.api.ApiClient

class SessionManager(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("LMS_SESSION", Context.MODE_PRIVATE)


    // ---------- SAVE USER ----------
    fun saveUser(id: Int, name: String, email: String, role: String = "student", token: String = "") {
        // Every field is overwritten, so a call that leaves token at its default stores an empty
        // token.
        prefs.edit().apply {
            putInt("USER_ID", id)
            putString("USER_NAME", name)
            putString("USER_EMAIL", email)
            putString("USER_ROLE", role)
            putString("JWT_TOKEN", token)
            apply()
        }
    }


    // ---------- GET USER ----------
    fun getUserId() = prefs.getInt("USER_ID", 0)
    /**
     * Missing keys return the defaults shown: empty name, email and token, and the role student.
     */
    fun getUserName() = prefs.getString("USER_NAME", "")
    fun getUserEmail() = prefs.getString("USER_EMAIL", "")
    fun getUserRole() = prefs.getString("USER_ROLE", "student")
    fun getToken() = prefs.getString("JWT_TOKEN", "")


    // ---------- SAVE INSTALL TIME ----------
    fun saveInstallTime(time: Long) {
        prefs.edit().putLong("FIRST_INSTALL_TIME", time).apply()
    }


    /**
     * Returns 0 when no install time has been saved.
     */
    fun getSavedInstallTime(): Long {
        return prefs.getLong("FIRST_INSTALL_TIME", 0)
    }


    // ---------- DEVICE ID ----------
    fun saveDeviceId(deviceId: String) {
        prefs.edit().putString("DEVICE_ID", deviceId).apply()
    }

    fun getDeviceId(): String? {
        return prefs.getString("DEVICE_ID", "")
    }


    // ---------- SESSION MANAGEMENT ----------
    fun saveSessionDetails(activeSessionToken: String = "", activeDeviceId: String = "", lastLoginAt: String = "") {
        // Only non-empty arguments are written, so an empty value keeps any earlier stored value
        // instead of erasing it.
        prefs.edit().apply {
            if (activeSessionToken.isNotEmpty()) {
                putString("ACTIVE_SESSION_TOKEN", activeSessionToken)
            }
            if (activeDeviceId.isNotEmpty()) {
                putString("ACTIVE_DEVICE_ID", activeDeviceId)
            }
            if (lastLoginAt.isNotEmpty()) {
                putString("LAST_LOGIN_AT", lastLoginAt)
            }
            apply()
        }
    }

    fun getActiveSessionToken(): String? {
        val token = prefs.getString("ACTIVE_SESSION_TOKEN", "")
        // Falls back to the login JWT when no session token is stored. For example, after
        // saveUser(..., token = "abc") alone, this returns "abc".
        return if (!token.isNullOrEmpty()) token else getToken()
    }

    fun getActiveDeviceId(): String? {
        val devId = prefs.getString("ACTIVE_DEVICE_ID", "")
        // Falls back to the device id saved by saveDeviceId.
        return if (!devId.isNullOrEmpty()) devId else getDeviceId()
    }

    fun getLastLoginAt(): String? {
        return prefs.getString("LAST_LOGIN_AT", "")
    }
    // NOTE-WISE LOCK
    fun saveUnlockedNote(noteId: Int) {
        // The whole set is read, extended and written back; adding an id that is already present
        // leaves it unchanged. Ids are stored as strings because SharedPreferences sets hold only
        // strings.
        val current = getUnlockedNotes().toMutableSet()
        current.add(noteId)

        prefs.edit()
            .putStringSet("UNLOCKED_NOTES", current.map { it.toString() }.toSet())
            .apply()
    }

    fun getUnlockedNotes(): Set<Int> {
        val set = prefs.getStringSet("UNLOCKED_NOTES", emptySet()) ?: emptySet()
        // Entries that do not parse as integers are dropped.
        return set.mapNotNull { it.toIntOrNull() }.toSet()
    }

    // COURSE-WISE LOCK
    fun saveUnlockedCourse(courseId: Int) {
        // Uses the same read, add and rewrite pattern as notes, under its own key.
        val current = getUnlockedCourses().toMutableSet()
        current.add(courseId)
        prefs.edit()
            .putStringSet("UNLOCKED_COURSES", current.map { it.toString() }.toSet())
            .apply()
    }

    fun getUnlockedCourses(): Set<Int> {
        val set = prefs.getStringSet("UNLOCKED_COURSES", emptySet()) ?: emptySet()
        return set.mapNotNull { it.toIntOrNull() }.toSet()
    }

    // TEST-WISE LOCK
    fun saveUnlockedTest(testId: Int) {
        val current = getUnlockedTests().toMutableSet()
        current.add(testId)
        prefs.edit()
            .putStringSet("UNLOCKED_TESTS", current.map { it.toString() }.toSet())
            .apply()
    }

    fun getUnlockedTests(): Set<Int> {
        val set = prefs.getStringSet("UNLOCKED_TESTS", emptySet()) ?: emptySet()
        return set.mapNotNull { it.toIntOrNull() }.toSet()
    }
    // ---------- LAST OPENED LECTURE ----------
    fun saveLastLecture(courseId: Int, chapterId: Int, lectureId: Int) {
        prefs.edit().apply {
            // The keys include the course id, so each course keeps its own position. For example,
            // course 7 uses LAST_CHAPTER_ID_7.
            putInt("LAST_CHAPTER_ID_$courseId", chapterId)
            putInt("LAST_LECTURE_ID_$courseId", lectureId)
            apply()
        }
    }

    /**
     * Returns 0 when nothing has been saved for that course.
     */
    fun getLastChapterId(courseId: Int): Int =
        prefs.getInt("LAST_CHAPTER_ID_$courseId", 0)

    fun getLastLectureId(courseId: Int): Int =
        prefs.getInt("LAST_LECTURE_ID_$courseId", 0)



    // ---------- LOGOUT ----------
    fun logout() {
        // Clears everything in this file, including unlocked items, install time and device id,
        // not just the login.
        prefs.edit().clear().apply()
        try {
            // Also empties a second preferences file, and ignores any error.
            val legacyPrefs = context.getSharedPreferences("LMS_PREFS", Context.MODE_PRIVATE)
            legacyPrefs.edit().clear().apply()
        } catch (e: Exception) {}
    }

    fun forceLogout(message: String) {
        logout()
        try {
            // Blanks the shared ApiClient token so later requests carry none; any failure is
            // ignored.
            ApiClient.setToken("")
        } catch (e: Exception) {}

        // The toast is posted to the main looper so it shows even when this is called from another
        // thread.
        Handler(Looper.getMainLooper()).post {
            if (message.isNotEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }

        val intent = Intent(context, LoginActivity::class.java).apply {
            // NEW_TASK lets an activity start from a non-activity context, and CLEAR_TASK removes
            // existing screens so Back cannot return to them.
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    }
}
