/*
 * Fetches all notifications and shows each one's title, message and creation time, with no action
 * on tap. An exception gives null and a toast, while a missing body or non-success status gives an
 * empty list with no toast. In both cases the list is replaced and the empty state is updated.
 */
package com.example.udaanlms

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityNotificationsBinding
import com.example.udaanlms.models.Notification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityNotificationsBinding
    /**
     * The same list instance is given to the RowAdapter, so it is refilled in place.
     */
    private val notifications = mutableListOf<Notification>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.rvNotifications.layoutManager = LinearLayoutManager(this)
        // No click handler is passed, so rows only display text.
        binding.rvNotifications.adapter = RowAdapter(notifications, { listOf(it.title, it.message, it.created_at) })
        fetchNotifications()
    }

    private fun fetchNotifications() {
        lifecycleScope.launch(Dispatchers.IO) {
            val data = try {
                // The request carries no student id, so every user gets the same notifications.
                ApiClient.apiService.getNotifications().body()?.takeIf { it.status == "success" }?.data.orEmpty()
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                if (data == null) Toast.makeText(this@NotificationsActivity, "Could not load notifications", Toast.LENGTH_SHORT).show()
                notifications.clear()
                notifications.addAll(data.orEmpty())
                binding.rvNotifications.adapter?.notifyDataSetChanged()
                // The list was cleared above, so any failure also ends on the empty state.
                binding.emptyState.visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
