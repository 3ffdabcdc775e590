/*
 * Shows a two-column grid of subjects for the course named in the launching intent, and closes at
 * once when no course id arrives. Subjects are fetched from the API on a background dispatcher.
 * The result is copied into `subjectList` on the main thread, and the adapter then redraws from
 * that same list. Tapping a subject opens `ChaptersActivity` with the subject and course extras.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivitySubjectsBinding
import com.example.udaanlms.models.Subject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubjectsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySubjectsBinding
    private var courseId: Int = 0
    private var courseTitle: String = "Course"

    private lateinit var subjectAdapter: SubjectGridAdapter
    private val subjectList = mutableListOf<Subject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // `FLAG_SECURE` makes the system block screenshots and screen recording of this window.
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_SECURE,
            android.view.WindowManager.LayoutParams.FLAG_SECURE
        )

        binding = ActivitySubjectsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra yields 0, and 0 is treated as "no course" below.
        courseId = intent.getIntExtra("COURSE_ID", 0)
        courseTitle = intent.getStringExtra("COURSE_TITLE") ?: "Course"

        if (courseId == 0) {
            Toast.makeText(this, "Course ID not found", Toast.LENGTH_SHORT).show()
            // `finish()` does not stop execution. The `return` keeps the adapter setup and the
            // fetch from running for a closing activity.
            finish()
            return
        }

        binding.tvCourseTitle.text = courseTitle

        binding.btnBack.setOnClickListener {
            finish()
        }

        // The adapter shares `subjectList` by reference, which is why `fetchSubjects` fills this
        // list instead of creating a new adapter.
        subjectAdapter = SubjectGridAdapter(subjectList) { subject ->
            // When a subject is clicked -> Go to Chapters
            val intent = Intent(this, ChaptersActivity::class.java)
            intent.putExtra("SUBJECT_ID", subject.id)
            intent.putExtra("SUBJECT_NAME", subject.name)
            // The course id and title are passed along with the subject's details.
            intent.putExtra("COURSE_ID", courseId)
            intent.putExtra("COURSE_TITLE", courseTitle)
            startActivity(intent)
        }

        // Use Grid Layout!
        binding.rvSubjects.layoutManager = GridLayoutManager(this, 2)
        binding.rvSubjects.adapter = subjectAdapter

        fetchSubjects()
    }

    private fun fetchSubjects() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The call runs on IO inside `lifecycleScope`, so it is cancelled if the activity
                // is destroyed.
                val response = ApiClient.apiService.getSubjects(courseId)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful && response.body()?.success == true) {
                        val data = response.body()?.data
                        // A successful but null or empty `data` keeps whatever is already shown
                        // and shows no message.
                        if (!data.isNullOrEmpty()) {
                            subjectList.clear()
                            subjectList.addAll(data)
                            // The whole list was replaced, so a full refresh is used instead of
                            // per-item notifications.
                            subjectAdapter.notifyDataSetChanged()
                        }
                    } else {
                        Toast.makeText(this@SubjectsActivity, "Could not load subjects.", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Any exception from the call or from parsing ends up here, and the list is
                    // left unchanged.
                    Toast.makeText(this@SubjectsActivity, "Network Error. Please retry.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
