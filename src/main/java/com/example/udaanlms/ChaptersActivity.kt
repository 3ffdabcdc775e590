/*
 * Reads the subject and course from the intent, fetches the subject's chapters, and shows their
 * titles through a RowAdapter built over chapterList. The fetch runs on the IO dispatcher and then
 * switches to the main thread, where it either replaces the list and notifies the adapter or shows
 * a toast. Tapping a chapter passes the course id and title, together with the chapter's id and
 * title, to CoursePlayerActivity.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityChaptersBinding
import com.example.udaanlms.models.Chapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The chapters of a subject; a chapter opens the lecture player. */
class ChaptersActivity : AppCompatActivity() {

    private lateinit var binding: ActivityChaptersBinding
    private lateinit var chapterAdapter: RowAdapter<Chapter>
    /**
     * The adapter reads this same list, so it is refilled in place and then followed by
     * notifyDataSetChanged.
     */
    private val chapterList = mutableListOf<Chapter>()
    /**
     * Stays 0 when the intent has no SUBJECT_ID, and the request is still sent with 0.
     */
    private var subjectId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the screen out of screenshots and the recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityChaptersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        subjectId = intent.getIntExtra("SUBJECT_ID", 0)
        val courseId = intent.getIntExtra("COURSE_ID", 0)
        val courseTitle = intent.getStringExtra("COURSE_TITLE") ?: "Course"
        binding.tvSubjectName.text = intent.getStringExtra("SUBJECT_NAME") ?: "Chapters"
        binding.btnBack.setOnClickListener { finish() }

        chapterAdapter = RowAdapter(chapterList, { listOf(it.title) }) { chapter ->
            val intent = Intent(this, CoursePlayerActivity::class.java)
            intent.putExtra("COURSE_ID", courseId)
            intent.putExtra("COURSE_TITLE", courseTitle)
            intent.putExtra("CHAPTER_ID", chapter.id)
            intent.putExtra("CHAPTER_TITLE", chapter.title)
            startActivity(intent)
        }
        binding.rvChapters.layoutManager = LinearLayoutManager(this)
        binding.rvChapters.adapter = chapterAdapter

        fetchChapters()
    }

    private fun fetchChapters() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getChapters(subjectId)
                withContext(Dispatchers.Main) {
                    // A reply counts only when both the HTTP call and the body's success flag
                    // succeed; a null data list shows an empty list.
                    if (response.isSuccessful && response.body()?.success == true) {
                        chapterList.clear()
                        chapterList.addAll(response.body()?.data.orEmpty())
                        // notifyDataSetChanged runs on the main thread because the adapter's list
                        // was just changed there.
                        chapterAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(this@ChaptersActivity, "Could not load chapters.", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Network or parsing exceptions only show this toast, and the list keeps what
                    // it showed before.
                    Toast.makeText(this@ChaptersActivity, "Network Error. Please retry.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
