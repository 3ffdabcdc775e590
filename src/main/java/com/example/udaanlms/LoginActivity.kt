/*
 * Runs the login screen. It shows cached branding, refreshes that branding from the server, and
 * sends the typed credentials along with the device's ANDROID_ID. It then reads the raw JSON reply
 * into session fields, using several fallback keys. On success it saves those fields through
 * SessionManager, installs the token on ApiClient, caches the user's unlocked courses, notes and
 * tests, and opens the dashboard. On failure it shows either a device-limit dialog or a toast.
 * Both binding and settingsManager are set in onCreate before any other method reads them.
 */
package com.example.udaanlms

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.api.SafeJsonParser
import com.example.udaanlms.databinding.ActivityLoginBinding
import com.example.udaanlms.models.LoginRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding
    private lateinit var settingsManager: AppSettingsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Prevent screenshots and screen recording
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must be assigned before applySettings and fetchAppSettings run, because both read it.
        settingsManager = AppSettingsManager(this)
        
        applySettings() // Apply cached settings immediately
        fetchAppSettings() // Fetch fresh settings in background

        binding.tvGoToSignup.setOnClickListener {
            val intent = Intent(this, SignupActivity::class.java)
            startActivity(intent)
        }

        binding.tvForgotPassword.setOnClickListener {
            Toast.makeText(this, "Forgot Password Clicked", Toast.LENGTH_SHORT).show()
        }

        // Both fields are trimmed, so input that is only spaces counts as empty and shows the
        // toast instead of sending a request.
        binding.btnLogin.setOnClickListener {
            val email = binding.etEmail.text.toString().trim()
            val password = binding.etPassword.text.toString().trim()

            if (email.isNotEmpty() && password.isNotEmpty()) {
                loginUser(email, password)
            } else {
                Toast.makeText(this, "Please enter email and password", Toast.LENGTH_SHORT).show()
            }
    }
}

    private fun fetchAppSettings() {
        // The request runs on IO, and saving and applying happen on Main. An unsuccessful response
        // and a thrown exception both leave the cached settings in place.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val settings = ApiClient.apiService.getAppSettings()
                withContext(Dispatchers.Main) {
                    if (settings.isSuccessful) {
                        // A successful reply with a null body saves nothing, but applySettings
                        // still runs again with the cached values.
                        settings.body()?.let { settingsManager.saveSettings(it) }
                        applySettings()
                    }
                }
            } catch (e: Exception) {
                // Cached settings stay in use
            }
        }
    }

    private fun applySettings() {
        // An empty URL skips Glide, so the layout's own image stays. Otherwise the bundled logo is
        // shown while the remote one loads.
        if (settingsManager.getLogoUrl().isNotEmpty()) {
            Glide.with(this).load(settingsManager.getLogoUrl()).placeholder(R.drawable.logo).into(binding.logoImage)
        }
        binding.btnLogin.backgroundTintList = ColorStateList.valueOf(settingsManager.themeColor)
    }

    @SuppressLint("HardwareIds")
    private fun loginUser(email: String, password: String) {
        // Clearing and disabling the button keeps repeated taps from starting a second request
        // while one is running. The finally block restores it.
        binding.btnLogin.text = ""
        binding.progressBar.visibility = View.VISIBLE
        binding.btnLogin.isEnabled = false

        // If ANDROID_ID is null, the literal "unknown_device" is sent instead.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_device"

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.login(LoginRequest(email, password, deviceId))

                // The error body is read when there is no success body, so the server's JSON
                // message is parsed for non-2xx replies too. If both are absent, null goes to the
                // parser.
                val responseString = response.body()?.string()
                    ?: response.errorBody()?.string()

                withContext(Dispatchers.Main) {
                    // If parsing gives null, status, code and message are all empty. The flow then
                    // takes the failure branch and shows "Invalid email or password".
                    val json = SafeJsonParser.parseObject(responseString)
                    val status = json?.optString("status", "") ?: ""
                    val code = json?.optString("code", "") ?: ""
                    val messageText = json?.optString("message", "") ?: ""

                    if (status == "success") {
                        val user = json?.optJSONObject("user")

                        val token = json?.optString("token", "") ?: ""

                        // The first non-empty value wins: top-level active_session_token, then the
                        // user's active_session_token, then token. For example, a top-level ""
                        // with a user value "abc" gives "abc". If user is missing, the chain turns
                        // null and ?: falls back to token.
                        val sessionToken =
                            json?.optString("active_session_token", "")
                                ?.ifEmpty { user?.optString("active_session_token", "") }
                                ?.ifEmpty { token } ?: token

                        // The first non-empty value wins: user active_device_id, user device_id,
                        // top-level active_device_id, then the local deviceId. This value is
                        // therefore never empty.
                        val serverDeviceId =
                            user?.optString("active_device_id", "").orEmpty()
                                .ifEmpty { user?.optString("device_id", "").orEmpty() }
                                .ifEmpty { json?.optString("active_device_id", "").orEmpty() }
                                .ifEmpty { deviceId }

                        // Unlike the two values above, this one has no local fallback and may end
                        // up empty.
                        val lastLoginAt =
                            user?.optString("last_login_at", "").orEmpty()
                                .ifEmpty { user?.optString("last_login", "").orEmpty() }
                                .ifEmpty { json?.optString("last_login_at", "").orEmpty() }

                        // A missing user object gives id 0, which makes syncAllUserDataFromApi
                        // return without any calls.
                        val id = user?.optInt("id", 0) ?: 0
                        val name = user?.optString("name", "Student") ?: "Student"
                        // If the server omits email, the address the user typed is stored.
                        val userEmail = user?.optString("email", email) ?: email
                        val role = user?.optString("role", "student") ?: "student"

                        val sessionManager = SessionManager(this@LoginActivity)

                        // Save User Basic Info
                        sessionManager.saveUser(id, name, userEmail, role, sessionToken)

                        // Save Device ID and active session
                        sessionManager.saveDeviceId(serverDeviceId)
                        sessionManager.saveSessionDetails(sessionToken, serverDeviceId, lastLoginAt)

                        // The token is installed on ApiClient before the sync, so the sync
                        // requests below run with it. An empty token leaves ApiClient's current
                        // token unchanged.
                        if (sessionToken.isNotEmpty()) {
                            ApiClient.setToken(sessionToken)
                        }

                        // Fetch and cache the user's unlocked content
                        syncAllUserDataFromApi(id, sessionManager)

                        Toast.makeText(this@LoginActivity, "Welcome $name", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this@LoginActivity, DashboardActivity::class.java))
                        // Finishing removes the login screen, so going back from the dashboard
                        // does not return here.
                        finish()
                    } else {
                        // A device conflict is recognised either by code or by case-insensitive
                        // phrases in the message. A server that sends only the message text still
                        // gets the dialog.
                        val isAlreadyLoggedIn = code == "ALREADY_LOGGED_IN"
                        val isDeviceMsg = messageText.contains("another device", true) ||
                                messageText.contains("already logged in", true)

                        if (isAlreadyLoggedIn || isDeviceMsg) {
                            AlertDialog.Builder(this@LoginActivity)
                                .setTitle("Device Limitation 📱")
                                .setMessage(
                                    messageText.ifEmpty {
                                        "Your account is already logged in on another device. Please logout from that device or contact support."
                                    }
                                )
                                .setPositiveButton("OK", null)
                                .show()
                        } else {
                            // The server's message is preferred. The generic text is used only
                            // when the message is missing or empty.
                            val safeMessage = if (messageText.isNotEmpty())
                                messageText
                            else
                                "Invalid email or password"

                            Toast.makeText(this@LoginActivity, safeMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@LoginActivity, "Login failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Runs after success, failure and exceptions alike, so the button and spinner are
                // always restored once the request ends.
                withContext(Dispatchers.Main) {
                    binding.btnLogin.text = "Login"
                    binding.progressBar.visibility = View.GONE
                    binding.btnLogin.isEnabled = true
                }
            }
        }
    }

    /**
     * Collects unlocked IDs from six endpoints. Each endpoint has its own try, so a failed or
     * non-success call skips only that source. For each type, a "my" list is merged with a
     * filtered full list by calling the save method for every match. The same ID may therefore be
     * saved twice.
     */
    private suspend fun syncAllUserDataFromApi(studentId: Int, session: SessionManager) {
        if (studentId == 0) return
        // Sync Courses
        try {
            // The student ID is passed as both arguments of getMyCourses.
            val myCoursesRes = ApiClient.apiService.getMyCourses(studentId, studentId)
            if (myCoursesRes.isSuccessful && myCoursesRes.body()?.status == "success") {
                myCoursesRes.body()?.data?.forEach { session.saveUnlockedCourse(it.id) }
            }
        } catch (_: Exception) {}

        try {
            // Course details check for unlocked ones
            val allCoursesRes = ApiClient.apiService.getCourses()
            if (allCoursesRes.isSuccessful && allCoursesRes.body()?.status == "success") {
                // From the full catalogue, only courses with isPurchased set are added.
                allCoursesRes.body()?.data?.forEach { if (it.isPurchased) session.saveUnlockedCourse(it.id) }
            }
        } catch (_: Exception) {}

        // Sync Notes
        try {
            val myNotesRes = ApiClient.apiService.getMyNotes(studentId, studentId)
            if (myNotesRes.isSuccessful && myNotesRes.body()?.status == "success") {
                myNotesRes.body()?.data?.forEach { session.saveUnlockedNote(it.id) }
            }
        } catch (_: Exception) {}

        try {
            val allNotesRes = ApiClient.apiService.getNotes(studentId)
            if (allNotesRes.isSuccessful && allNotesRes.body()?.status == "success") {
                // A note is added if either isPurchasedOrUnlocked() or can_open is true.
                allNotesRes.body()?.data?.forEach { if (it.isPurchasedOrUnlocked() || it.can_open) session.saveUnlockedNote(it.id) }
            }
        } catch (_: Exception) {}

        // Sync Tests
        try {
            val myTestsRes = ApiClient.apiService.getMyTests(studentId)
            if (myTestsRes.isSuccessful && myTestsRes.body()?.status == "success") {
                myTestsRes.body()?.data?.forEach { session.saveUnlockedTest(it.id) }
            }
        } catch (_: Exception) {}

        try {
            val allTestsRes = ApiClient.apiService.getPaidTests(studentId)
            if (allTestsRes.isSuccessful && allTestsRes.body()?.status == "success") {
                // From the paid tests, only those with can_open set are added.
                allTestsRes.body()?.data?.forEach { if (it.can_open) session.saveUnlockedTest(it.id) }
            }
        } catch (_: Exception) {}
    }
}
