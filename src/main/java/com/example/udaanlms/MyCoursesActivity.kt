/*
 * Shows the signed-in user's purchased courses in a two-column grid, with a continue-learning card
 * above it. onCreate wires up the adapter, draws the card from stored progress and starts one
 * background fetch, and onResume redraws the card. The fetch merges three sources into one list
 * with no repeated course ids, and earlier sources win: the my-courses endpoint, the full
 * catalogue filtered by its purchase flag, and the catalogue filtered by ids kept in the session.
 * Tapping a course records it as last studied and opens its subjects.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityMyCoursesBinding
import com.example.udaanlms.models.Course
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyCoursesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMyCoursesBinding
    private lateinit var courseAdapter: CourseGridAdapter
    private lateinit var session: SessionManager
    /**
     * Backing list for the grid adapter, which fetchMyCourses clears and refills in place instead
     * of replacing.
     */
    private val courseList = mutableListOf<Course>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE, android.view.WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityMyCoursesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionManager(this)

        binding.btnBack.setOnClickListener { finish() }

        // Progress is saved before navigating, and only the course id, title and thumbnail are
        // passed to it.
        courseAdapter = CourseGridAdapter(courseList, isMyCourses = true) { course ->
            // Save as last studied when clicked from My Courses
            val progressManager = CourseProgressManager(this)
            progressManager.saveProgress(
                courseId = course.id,
                courseTitle = course.title,
                thumbnail = course.thumbnail
            )

            val intent = Intent(this, SubjectsActivity::class.java)
            intent.putExtra("COURSE_ID", course.id)
            intent.putExtra("COURSE_TITLE", course.title)
            startActivity(intent)
        }
        
        // Two cards per row.
        binding.rvMyCourses.layoutManager = GridLayoutManager(this, 2)
        binding.rvMyCourses.adapter = courseAdapter

        setupContinueLearning()
        fetchMyCourses()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, so the card is redrawn from
        // whatever progress is stored at that moment.
        setupContinueLearning()
    }

    /**
     * When there is no last-studied entry, the whole section is hidden.
     */
    private fun setupContinueLearning() {
        val progressManager = CourseProgressManager(this)
        val lastStudied = progressManager.getLastStudied()
        
        if (lastStudied != null) {
            binding.layoutContinueLearning.visibility = View.VISIBLE
            binding.tvContinueCourseTitle.text = lastStudied.courseTitle
            
            // Nulls and empty strings are dropped before joining. A chapter of "Algebra" with an
            // empty lecture gives "Algebra", and when both are missing the fallback text is used.
            val subParts = listOfNotNull(
                lastStudied.chapterTitle,
                lastStudied.lectureTitle
            ).filter { it.isNotEmpty() }
            
            binding.tvContinueSubTitle.text = if (subParts.isNotEmpty()) subParts.joinToString(" • ") else "Tap to resume learning"
            
            // With no thumbnail, Glide is not called and the image view keeps whatever it already
            // shows.
            if (!lastStudied.thumbnail.isNullOrEmpty()) {
                Glide.with(this)
                    .load(lastStudied.thumbnail)
                    .placeholder(R.drawable.logo)
                    .into(binding.imgContinueThumb)
            }
            
            val resumeAction = View.OnClickListener {
                // A positive chapter id opens the player directly with the chapter and lecture
                // extras, and an id of 0 or less opens the subjects list instead.
                if (lastStudied.chapterId > 0) {
                    // Navigate to player
                    val intent = Intent(this, CoursePlayerActivity::class.java)
                    intent.putExtra("COURSE_ID", lastStudied.courseId)
                    intent.putExtra("COURSE_TITLE", lastStudied.courseTitle)
                    intent.putExtra("CHAPTER_ID", lastStudied.chapterId)
                    // A null chapter title is sent as "Chapter", while the lecture title and URL
                    // are passed as stored and may be null.
                    intent.putExtra("CHAPTER_TITLE", lastStudied.chapterTitle ?: "Chapter")
                    intent.putExtra("LECTURE_TITLE", lastStudied.lectureTitle)
                    intent.putExtra("LECTURE_URL", lastStudied.lectureUrl)
                    startActivity(intent)
                } else {
                    // Navigate to Subjects
                    val intent = Intent(this, SubjectsActivity::class.java)
                    intent.putExtra("COURSE_ID", lastStudied.courseId)
                    intent.putExtra("COURSE_TITLE", lastStudied.courseTitle)
                    startActivity(intent)
                }
            }
            
            // The card, its button and the surrounding layout all share one listener, so tapping
            // any of them resumes.
            binding.cardContinueLearning.setOnClickListener(resumeAction)
            binding.btnResume.setOnClickListener(resumeAction)
            binding.layoutContinueLearning.setOnClickListener(resumeAction)
        } else {
            binding.layoutContinueLearning.visibility = View.GONE
        }
    }

    private fun fetchMyCourses() {
        val userId = session.getUserId()
        // A user id of 0 stops here, so no request is made and the grid and empty-state views keep
        // their layout visibility.
        if (userId == 0) return

        // The network calls run on the IO dispatcher inside lifecycleScope, which cancels the work
        // if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val allPurchasedCourses = mutableListOf<Course>()
            // This is set only when the first request throws, and later failures are ignored
            // without notice.
            var failed = false
            
            // 1. Try getMyCourses API
            try {
                val response = ApiClient.apiService.getMyCourses(studentId = userId, userId = userId)
                // A non-success HTTP code or any status other than "success" adds nothing and does
                // not count as a failure.
                if (response.isSuccessful && response.body()?.status == "success") {
                    allPurchasedCourses.addAll(response.body()?.data ?: emptyList())
                }
            } catch (e: Exception) { failed = true }

            // 2. Fallback: Fetch all courses and filter if purchase info is there
            try {
                val response = ApiClient.apiService.getCourses()
                if (response.isSuccessful && response.body()?.status == "success") {
                    val all = response.body()?.data ?: emptyList()
                    // The none check keeps the first copy of each id. For example, course 7
                    // already found in step 1 is not added again from the catalogue.
                    val fromAll = all.filter { it.isPurchased }
                    
                    // Add unique courses
                    fromAll.forEach { course ->
                        if (allPurchasedCourses.none { it.id == course.id }) {
                            allPurchasedCourses.add(course)
                        }
                    }
                }
            } catch (e: Exception) {}

            // Remember every course found so far as unlocked in the local session
            allPurchasedCourses.forEach { course ->
                session.saveUnlockedCourse(course.id)
            }

            // 3. Last Fallback: Use local session unlocked courses
            val unlockedIds = session.getUnlockedCourses()
            // This step is skipped when the session holds no ids. Otherwise the catalogue is
            // fetched a second time and matched against them.
            if (unlockedIds.isNotEmpty()) {
                try {
                    val allCoursesResponse = ApiClient.apiService.getCourses()
                    if (allCoursesResponse.isSuccessful && allCoursesResponse.body()?.status == "success") {
                        val all = allCoursesResponse.body()?.data ?: emptyList()
                        val locallyPurchased = all.filter { unlockedIds.contains(it.id) }
                        
                        locallyPurchased.forEach { course ->
                            if (allPurchasedCourses.none { it.id == course.id }) {
                                allPurchasedCourses.add(course)
                            }
                        }
                    }
                } catch (e: Exception) {}
            }

            // The list and views are only touched on the main thread.
            withContext(Dispatchers.Main) {
                courseList.clear()
                courseList.addAll(allPurchasedCourses)
                courseAdapter.notifyDataSetChanged()
                
                if (courseList.isEmpty()) {
                    // The toast appears only when the merged list is empty and the first request
                    // threw. An empty but successful result just shows the empty state.
                    if (failed) Toast.makeText(this@MyCoursesActivity, "Network Error. Please retry.", Toast.LENGTH_SHORT).show()
                    binding.emptyState.visibility = View.VISIBLE
                    binding.rvMyCourses.visibility = View.GONE
                } else {
                    binding.emptyState.visibility = View.GONE
                    binding.rvMyCourses.visibility = View.VISIBLE
                }
            }
        }
    }
}
