/*
 * Shows the signed-in student's test history as a vertical list. The student id comes from
 * `SessionManager`, and history is fetched on IO. On a successful reply, `historyList` is replaced
 * on the main thread; this list is shared by reference with `TestHistoryAdapter`.
 */
package com.example.udaanlms

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityTestHistoryBinding
import com.example.udaanlms.models.TestHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestHistoryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTestHistoryBinding
    private lateinit var session: SessionManager

    private val historyList = mutableListOf<TestHistory>()
    private lateinit var adapter: TestHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Marks the window secure so the system blocks screenshots and screen recording.
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_SECURE,
            android.view.WindowManager.LayoutParams.FLAG_SECURE
        )

        binding = ActivityTestHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // `fetchHistory` reads the user id from this session, so it must be created first.
        session = SessionManager(this)

        binding.btnBack.setOnClickListener { finish() }

        adapter = TestHistoryAdapter(historyList)
        binding.rvTestHistory.layoutManager = LinearLayoutManager(this)
        binding.rvTestHistory.adapter = adapter

        // The adapter and layout manager are attached before the fetch, so results have a list to
        // appear in.
        fetchHistory()
    }

    private fun fetchHistory() {
        val studentId = session.getUserId()
        // An id of 0 is treated as no signed-in student. The screen then stays empty and shows no
        // message.
        if (studentId == 0) {
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getTestHistory(studentId)
                
                withContext(Dispatchers.Main) {
                    // An unsuccessful response changes nothing and shows no message.
                    if (response.isSuccessful && response.body()?.success == true) {
                        val data = response.body()?.data
                        // The list is cleared before adding, so a successful reply with no data
                        // empties the screen.
                        historyList.clear()
                        if (!data.isNullOrEmpty()) {
                            historyList.addAll(data)
                        }
                        // The notify runs even when nothing was added, so a cleared list is
                        // actually redrawn.
                        adapter.notifyDataSetChanged()
                    } 
                }
            } catch (e: Exception) {
                // Any exception from the call reaches here and is shown on the main thread.
                withContext(Dispatchers.Main) {
                    // Failures leave the current list as it is, and say so
                    Toast.makeText(this@TestHistoryActivity, "Network Error. Please retry.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
