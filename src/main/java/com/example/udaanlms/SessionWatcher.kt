/*
 * Polls the backend for the logged-in user's session status every intervalMs and forces a logout
 * when the server rejects it. startWatching starts one loop at a time and stopWatching cancels it.
 * On a rejection, the loop hands the server's message to forceLogout on the main thread and ends.
 */
package com.example.udaanlms

import androidx.appcompat.app.AppCompatActivity
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.api.SafeJsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

class SessionWatcher(private val activity: AppCompatActivity) {

    private var job: Job? = null

    fun startWatching() {
        // Guards against a second concurrent loop when startWatching is called again.
        if (job?.isActive == true) return
        val session = SessionManager(activity)
        job = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                delay(intervalMs)
                val userId = session.getUserId()
                // With no user logged in, the round is skipped but polling continues.
                if (userId == 0) continue
                val message = try {
                    // A missing active device id is sent as an empty string.
                    rejectionMessage(ApiClient.apiService.checkStatus(userId, session.getActiveDeviceId() ?: ""))
                } catch (e: Exception) {
                    // A network failure is not treated as a rejection; the loop simply tries again
                    // next interval.
                    null
                }
                if (message != null) {
                    withContext(Dispatchers.Main) { session.forceLogout(message) }
                    break
                }
            }
        }
    }

    fun stopWatching() {
        job?.cancel()
        job = null
    }

    private fun rejectionMessage(response: Response<ResponseBody>): String? {
        val json = SafeJsonParser.parseObject((response.body() ?: response.errorBody())?.string())
        // Rejected on HTTP 401 or 403, or when the JSON has active set to false; a body without
        // "active" counts as active, so a 200 without that key is accepted.
        val rejected = response.code() == 401 || response.code() == 403 || json?.optBoolean("active", true) == false
        if (!rejected) return null
        // Uses the server's message when present; a rejection without one, such as a 403 with no
        // JSON, gets the default text.
        return json?.optString("message").orEmpty().ifEmpty { "Your session has ended. Please login again." }
    }

    companion object {
        /**
         * Mutable so callers can shorten the delay; each loop reads it before sleeping.
         */
        var intervalMs = 30_000L
    }
}
