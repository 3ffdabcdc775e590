/*
 * Loads the live classes for the session's user id and shows each one's title, course name and
 * start time. The fetch turns an exception into null, and a missing body or non-success status
 * into an empty list. The main-thread block therefore shows a toast only for exceptions, but
 * always refills the list and updates the empty state. Tapping a class opens LivePlayerActivity
 * with its title, course name, live URL and chat URL.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityLiveClassesBinding
import com.example.udaanlms.models.LiveClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The live classes of the student's courses; a tapped class opens the live player. */
class LiveClassesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveClassesBinding
    /**
     * The same list instance is handed to the adapter, so it is refilled in place.
     */
    private val classes = mutableListOf<LiveClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityLiveClassesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.rvLiveClasses.layoutManager = LinearLayoutManager(this)
        binding.rvLiveClasses.adapter = RowAdapter(classes, { listOf(it.title, it.course_name, it.start_time) }) { live ->
            startActivity(Intent(this, LivePlayerActivity::class.java).apply {
                putExtra("TITLE", live.title)
                putExtra("COURSE_NAME", live.course_name)
                putExtra("LIVE_URL", live.live_url)
                putExtra("CHAT_URL", live.chat_url)
            })
        }
        fetchLiveClasses(SessionManager(this).getUserId())
    }

    private fun fetchLiveClasses(studentId: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            // data ends up as null on an exception, an empty list when the body is missing or not
            // "success", or the returned classes.
            val data = try {
                ApiClient.apiService.getMyLiveClasses(studentId).body()?.takeIf { it.status == "success" }?.data.orEmpty()
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                // A non-success status gives an empty list, not null, so it shows the empty state
                // without a toast.
                if (data == null) Toast.makeText(this@LiveClassesActivity, "Could not load live classes", Toast.LENGTH_SHORT).show()
                classes.clear()
                classes.addAll(data.orEmpty())
                binding.rvLiveClasses.adapter?.notifyDataSetChanged()
                // The list was cleared just before, so a failed load also shows the empty state.
                binding.emptyState.visibility = if (classes.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
