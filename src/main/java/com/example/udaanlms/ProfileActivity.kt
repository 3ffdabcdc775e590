/*
 * Loads the logged-in student's name, email and phone from the backend and offers back, test
 * history and logout. The profile request runs in the activity's lifecycle scope and fills the
 * fields only when a user object comes back. Logout tells the backend first, ignores its outcome,
 * and then always clears the session through forceLogout.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityProfileBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The student's profile, the way to test history, and logout. */
class ProfileActivity : AppCompatActivity() {
    private lateinit var binding: ActivityProfileBinding
    private lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnTestHistory.setOnClickListener { startActivity(Intent(this, TestHistoryActivity::class.java)) }
        binding.btnLogout.setOnClickListener { logout() }
        fetchProfile()
    }

    private fun fetchProfile() {
        // Any exception or a missing user gives null, which shows a toast and leaves the fields as
        // the layout had them.
        lifecycleScope.launch(Dispatchers.IO) {
            val user = try {
                ApiClient.apiService.getProfile(session.getUserId()).body()?.user
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                if (user == null) {
                    Toast.makeText(this@ProfileActivity, "Could not load profile", Toast.LENGTH_SHORT).show()
                } else {
                    // A field the backend omits is shown blank rather than as "null".
                    binding.tvName.text = user.name.orEmpty()
                    binding.tvEmail.text = user.email.orEmpty()
                    binding.tvPhone.text = user.phone.orEmpty()
                }
            }
        }
    }

    private fun logout() {
        // Disabled so repeated taps do not send more logout requests while this one runs.
        binding.btnLogout.isEnabled = false
        // Runs outside the activity's lifecycle scope, so the call is not cancelled by the
        // finish() below; a failed call is swallowed so local logout still happens.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                ApiClient.apiService.logout()
            } catch (_: Exception) {}
            withContext(Dispatchers.Main) {
                // The empty message is passed as is; the account test checks that this leads to
                // the login screen with the task cleared.
                session.forceLogout("")
                finish()
            }
        }
    }
}
