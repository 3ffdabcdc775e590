/*
 * Intent extras choose the course and chapter, and optionally a lecture URL to start at once.
 * Every play goes through play, which loads the video into the player view and calls track. track
 * stores the lecture as playing, saves Continue Learning progress and the last lecture, and
 * decides whether the download button shows. Online, fetchLectures fills the list. Offline, the
 * list is hidden and nothing is saved. downloadLecture acts on whichever lecture track stored
 * last.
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
import com.example.udaanlms.databinding.ActivityCoursePlayerBinding
import com.example.udaanlms.models.Lecture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plays a chapter's lectures, saving each played one for Continue Learning; with IS_OFFLINE it plays
 * a downloaded file alone.
 */
class CoursePlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCoursePlayerBinding
    private lateinit var session: SessionManager
    private lateinit var downloadHelper: DownloadManagerHelper
    private lateinit var lectureAdapter: RowAdapter<Lecture>
    private val lectureList = mutableListOf<Lecture>()
    /**
     * A courseId of 0 means no course was given, and track then saves no progress.
     */
    private var courseId = 0
    private var courseTitle = "Course"
    private var chapterId = 0
    private var chapterTitle = "Chapter"
    private var isOffline = false
    /**
     * Set on every track call. Read by downloadLecture and by the id lookup after the lecture list
     * arrives.
     */
    private var playing: Lecture? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityCoursePlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionManager(this)
        downloadHelper = DownloadManagerHelper(this)
        courseId = intent.getIntExtra("COURSE_ID", 0)
        courseTitle = intent.getStringExtra("COURSE_TITLE") ?: courseTitle
        chapterId = intent.getIntExtra("CHAPTER_ID", 0)
        // The chapter title goes both to the field used for saved progress and to the header.
        intent.getStringExtra("CHAPTER_TITLE")?.let { chapterTitle = it; binding.tvChapterTitle.text = it }
        isOffline = intent.getBooleanExtra("IS_OFFLINE", false)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnDownload.setOnClickListener { downloadLecture() }

        lectureAdapter = RowAdapter(lectureList, { listOf(it.title) }) { play(it) }
        binding.rvLectures.layoutManager = LinearLayoutManager(this)
        binding.rvLectures.adapter = lectureAdapter

        val url = intent.getStringExtra("LECTURE_URL")
        // A lecture started from its URL is built with only a title and URL, without a server id,
        // until fetchLectures matches it by URL.
        if (!url.isNullOrEmpty()) play(Lecture(title = intent.getStringExtra("LECTURE_TITLE") ?: "Lecture", video_url = url))
        // Offline playback shows the single file only, so the list is hidden and never fetched.
        if (isOffline) binding.rvLectures.visibility = View.GONE else fetchLectures()
    }

    private fun play(lecture: Lecture) {
        binding.tvLectureTitle.text = lecture.title
        binding.webViewPlayer.playVideo(lecture.video_url.orEmpty())
        track(lecture)
    }

    private fun track(lecture: Lecture) {
        playing = lecture
        // Offline, playing is still set, but no progress is saved and the download button is left
        // alone.
        if (isOffline) return
        val url = lecture.video_url.orEmpty()
        if (courseId > 0) {
            // The thumbnail is saved as an empty string.
            CourseProgressManager(this).saveProgress(courseId, courseTitle, "", chapterId, chapterTitle, lecture.title, url)
            // Lectures without a positive id are not saved as the last lecture.
            if (lecture.id > 0) session.saveLastLecture(courseId, chapterId, lecture.id)
        }
        // Resets the button, since an earlier download may have left it disabled and showing
        // "Downloading...".
        binding.btnDownload.isEnabled = true
        binding.btnDownload.text = "📥 Download"
        // A YouTube lecture has no file to save.
        val canDownload = lecture.id > 0 && "youtu" !in url && !downloadHelper.isDownloaded("lecture_${lecture.id}")
        // Lecture 12 with an mp4 URL that is not yet saved under "lecture_12" shows the button;
        // once the file exists, it is hidden.
        binding.btnDownload.visibility = if (canDownload) View.VISIBLE else View.GONE
    }

    private fun fetchLectures() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getLectures(chapterId)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful && response.body()?.success == true) {
                        lectureList.clear()
                        lectureList.addAll(response.body()?.data.orEmpty())
                        lectureAdapter.notifyDataSetChanged()
                        // A lecture resumed by its URL alone gets its id from the list.
                        lectureList.firstOrNull { playing?.id == 0 && it.video_url == playing?.video_url }?.let { track(it) }
                    } else {
                        Toast.makeText(this@CoursePlayerActivity, "Could not load lectures.", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@CoursePlayerActivity, "Network Error. Please retry.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun downloadLecture() {
        // With nothing played yet there is no lecture to download.
        val lecture = playing ?: return
        binding.btnDownload.isEnabled = false
        binding.btnDownload.text = "Downloading..."
        // The helper calls back on its own worker thread, so both callbacks switch to the UI
        // thread before touching views.
        downloadHelper.downloadFile(
            fileId = "lecture_${lecture.id}",
            title = lecture.title,
            type = "video",
            originalUrl = lecture.video_url.orEmpty(),
            onSuccess = {
                runOnUiThread {
                    Toast.makeText(this, "Downloaded to App Downloads! 📥", Toast.LENGTH_SHORT).show()
                    // After a success the button stays hidden, and track will hide it again for
                    // this lecture because isDownloaded is now true.
                    binding.btnDownload.visibility = View.GONE
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.btnDownload.isEnabled = true
                    binding.btnDownload.text = "📥 Download"
                    Toast.makeText(this, "Download failed: $error", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
}
