/*
 * Registers a student from the name, email and password fields and shows the result as a toast.
 * Input is trimmed and checked for emptiness before any request is made. The request runs on IO
 * and produces an ok flag and a message together. The screen closes only on success, returning to
 * the screen that opened it.
 */
package com.example.udaanlms

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.api.SafeJsonParser
import com.example.udaanlms.databinding.ActivitySignupBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Registers a new student and returns to the login screen. */
class SignupActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySignupBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivitySignupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnSignup.setOnClickListener {
            val name = binding.etName.text.toString().trim()
            val email = binding.etEmail.text.toString().trim()
            // The password is trimmed as well, so a password of only spaces counts as empty and is
            // refused.
            val password = binding.etPassword.text.toString().trim()
            if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Please enter name, email and password", Toast.LENGTH_SHORT).show()
            } else {
                register(mapOf("name" to name, "email" to email, "password" to password))
            }
        }
    }

    private fun register(body: Map<String, String>) {
        // Disabled for the duration of the request and enabled again in every outcome.
        binding.btnSignup.isEnabled = false
        lifecycleScope.launch(Dispatchers.IO) {
            val (ok, message) = try {
                val response = ApiClient.apiService.register(body)
                // Success needs both a 2xx response and a body status of "success".
                val done = response.isSuccessful && response.body()?.status == "success"
                val text = response.body()?.message
                    ?: SafeJsonParser.parseObject(response.errorBody()?.string())?.optString("message")
                // Worked cases: success with no message gives "Registered successfully"; a failure
                // whose error body has a message, such as a taken email, shows that message; any
                // other failure gives "Sign up failed".
                done to text.orEmpty().ifEmpty { if (done) "Registered successfully" else "Sign up failed" }
            } catch (e: Exception) {
                // Network and parsing exceptions show their own message after the prefix.
                false to "Sign up failed: ${e.message}"
            }
            withContext(Dispatchers.Main) {
                binding.btnSignup.isEnabled = true
                Toast.makeText(this@SignupActivity, message, Toast.LENGTH_SHORT).show()
                // On failure the form stays open with its input intact.
                if (ok) finish()
            }
        }
    }
}
