/*
 * Shows one course's detail screen from values passed as Intent extras: title, description, price
 * with struck-through MRP and discount, an embedded video or banner image, and a feature list.
 * onCreate fills every view, first draws the buy button in its not-purchased state, then calls
 * checkEnrollmentStatus. That check looks at SessionManager's locally unlocked courses, then at
 * two API endpoints on a background coroutine, and redraws the button through updateActionButtons.
 * Free courses go through enrollFreeCourse, which unlocks the course locally, posts zero-amount
 * payment records and opens SubjectsActivity. SessionManager is the shared state, holding both the
 * logged-in user id and the set of unlocked course ids.
 */
package com.example.udaanlms

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityCourseDetailBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CourseDetailActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view access; the click listeners and the coroutines started
     * later all read views through it.
     */
    private lateinit var binding: ActivityCourseDetailBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE is set before content is shown, so the window is kept out of screenshots and
        // screen recordings.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        binding = ActivityCourseDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val sessionManager = SessionManager(this)
        // Later compared with 0 and with values above 0, so a missing login is expected to read as
        // 0.
        val studentId = sessionManager.getUserId()

        // A missing id becomes 0, and that skips the enrollment check further down.
        val courseId = intent.getIntExtra("COURSE_ID", 0)
        val title = intent.getStringExtra("COURSE_TITLE") ?: ""

        // Callers may send the image under either key; COURSE_IMAGE wins, then COURSE_THUMBNAIL,
        // then an empty string.
        val imageUrl = intent.getStringExtra("COURSE_IMAGE")
            ?: intent.getStringExtra("COURSE_THUMBNAIL") ?: ""

        val desc = intent.getStringExtra("COURSE_DESC") ?: ""
        // A price of 0.0, including a missing extra, is treated as a free course by
        // updateActionButtons.
        val price = intent.getDoubleExtra("COURSE_PRICE", 0.0)
        val mrp = intent.getDoubleExtra("COURSE_MRP", 0.0)
        val discountInt = intent.getIntExtra("COURSE_DISCOUNT", 0)
        val savingsText = intent.getStringExtra("COURSE_SAVINGS_TEXT") ?: ""
        val validity = intent.getStringExtra("COURSE_VALIDITY") ?: ""
        val features = intent.getStringExtra("COURSE_FEATURES") ?: ""
        val videoUrl = intent.getStringExtra("COURSE_VIDEO") ?: ""

        // Keep the bottom navigation above the system bars
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNav) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the bottom padding changes, and it is rebuilt from the current inset on every
            // dispatch, so it never accumulates; the extra 12 is in raw pixels, not dp.
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                systemBars.bottom + 12
            )
            // Returning the insets unconsumed lets other views still receive them.
            insets
        }

        binding.tvCourseTitle.text = title
        
        if (desc.isNotEmpty()) {
            binding.tvCourseDesc.text = desc
            binding.tvCourseDesc.visibility = View.VISIBLE
        } else {
            binding.tvCourseDesc.visibility = View.GONE
        }

        // Dynamic Pricing and MRP Logic
        binding.tvPrice.text = "₹${price.toInt()}"
        
        // An MRP at or below the selling price is dropped to 0.0 so it is never shown.
        val displayMrp = if (mrp > price) mrp else 0.0
        // A discount sent by the caller wins; otherwise it is derived and truncated, e.g. MRP 999
        // and price 500 give (499/999)*100 = 49.95, shown as 49% off.
        val displayDiscount = when {
            discountInt > 0 -> discountInt
            mrp > price -> (((mrp - price) / mrp) * 100.0).toInt()
            else -> 0
        }

        // Show the struck-through MRP only when it is above the price
        if (displayMrp > price) {
            binding.tvMrp.text = "₹${displayMrp.toInt()}"
            // ORing keeps the TextView's existing paint flags and only adds the strike-through.
            binding.tvMrp.paintFlags = binding.tvMrp.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.tvMrp.visibility = View.VISIBLE
        } else {
            binding.tvMrp.visibility = View.GONE
        }

        // Set Dynamic Discount / Savings Display
        if (displayDiscount > 0) {
            binding.tvDiscount.text = "$displayDiscount% off"
            binding.tvDiscount.visibility = View.VISIBLE
        } else if (savingsText.isNotEmpty()) {
            binding.tvDiscount.text = savingsText
            binding.tvDiscount.visibility = View.VISIBLE
        } else {
            binding.tvDiscount.visibility = View.GONE
        }

        // Video playback in a WebView, or the banner image when there is no playable video
        if (videoUrl.isNotEmpty()) {
            // A null id sends the URL to the plain web branch or, when it does not start with
            // http, to the banner image.
            val youtubeId = extractYoutubeId(videoUrl)
            if (youtubeId != null) {
                // YouTube video found - using WebView method
                binding.webViewVideo.visibility = View.VISIBLE
                binding.imgCourseBanner.visibility = View.GONE

                // Setting a WebViewClient keeps page navigation inside this WebView instead of
                // handing links to a browser app.
                binding.webViewVideo.webViewClient = WebViewClient()
                val webSettings: WebSettings = binding.webViewVideo.settings
                webSettings.javaScriptEnabled = true
                webSettings.domStorageEnabled = true
                // Needed so the autoplay=1 embed can start playing without a tap.
                webSettings.mediaPlaybackRequiresUserGesture = false

                // Replaces the WebView's default user agent with a fixed mobile browser string for
                // the embed page only.
                webSettings.userAgentString = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"

                // Load the privacy-enhanced embed with a Referer header
                val embedUrl = "https://www.youtube-nocookie.com/embed/$youtubeId?autoplay=1"
                val headers = HashMap<String, String>()
                headers["Referer"] = "https://learning-portal.example"
                // This loadUrl overload sends the map entries as extra request headers.
                binding.webViewVideo.loadUrl(embedUrl, headers)
            } else if (videoUrl.startsWith("http")) {
                // Other web URL - load in WebView directly
                binding.webViewVideo.visibility = View.VISIBLE
                binding.imgCourseBanner.visibility = View.GONE

                binding.webViewVideo.webViewClient = WebViewClient()
                val webSettings = binding.webViewVideo.settings
                webSettings.javaScriptEnabled = true
                webSettings.domStorageEnabled = true
                webSettings.mediaPlaybackRequiresUserGesture = false
                // Any other http or https URL is loaded as given, with the default user agent.
                binding.webViewVideo.loadUrl(videoUrl)
            } else {
                // Invalid URL - fallback to thumbnail
                binding.webViewVideo.visibility = View.GONE
                binding.imgCourseBanner.visibility = View.VISIBLE
                // Glide shows the gallery placeholder while the image loads.
                com.bumptech.glide.Glide.with(this)
                    .load(imageUrl)
                    .placeholder(android.R.drawable.ic_menu_gallery)
                    .into(binding.imgCourseBanner)
            }
        } else {
            // No video URL - show thumbnail image
            binding.webViewVideo.visibility = View.GONE
            binding.imgCourseBanner.visibility = View.VISIBLE
            com.bumptech.glide.Glide.with(this)
                .load(imageUrl)
                .placeholder(android.R.drawable.ic_menu_gallery)
                .into(binding.imgCourseBanner)
        }

        // Dynamically add features list if provided
        binding.layoutFeatures.removeAllViews()
        if (features.isNotEmpty()) {
            // Rows come one per line; blank or whitespace-only lines are skipped, so "A\n\n B "
            // gives two rows, "✔  A" and "✔  B".
            val featuresList = features.split("\n")
            for (feature in featuresList) {
                if (feature.trim().isNotEmpty()) {
                    val featureView = android.view.LayoutInflater.from(this)
                        .inflate(android.R.layout.simple_list_item_1, binding.layoutFeatures, false)
                    val tv = featureView.findViewById<TextView>(android.R.id.text1)
                    tv.text = "✔  ${feature.trim()}"
                    tv.setTextColor(android.graphics.Color.parseColor("#16A34A"))
                    tv.textSize = 14f
                    tv.setPadding(0, 6, 0, 6)
                    binding.layoutFeatures.addView(featureView)
                }
            }
        }
        // Validity is always added after the features, and is omitted when empty or when it is
        // exactly "N/A".
        if (validity.isNotEmpty() && validity != "N/A") {
            val validityView = android.view.LayoutInflater.from(this)
                .inflate(android.R.layout.simple_list_item_1, binding.layoutFeatures, false)
            val validityTv = validityView.findViewById<TextView>(android.R.id.text1)
            validityTv.text = "✔  Validity : $validity"
            validityTv.setTextColor(android.graphics.Color.parseColor("#16A34A"))
            validityTv.textSize = 14f
            validityTv.setPadding(0, 6, 0, 6)
            binding.layoutFeatures.addView(validityView)
        }

        // Setup Back Button
        binding.btnBack.setOnClickListener { finish() }

        // Setup Share Button functions
        binding.btnShare.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Check out $title on ${getString(R.string.app_name)}!"
            )
            // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
            startActivity(Intent.createChooser(shareIntent, "Share Course"))
        }

        // Show the not-purchased buttons first, then check the enrollment status
        updateActionButtons(false, courseId, title, price)

        // Without both ids the buttons stay in the not-purchased state drawn just above.
        if (courseId > 0 && studentId > 0) {
            checkEnrollmentStatus(courseId, studentId, title, price)
        }

        binding.navHome.setOnClickListener {
            startActivity(
                Intent(this, DashboardActivity::class.java).apply {
                    // CLEAR_TOP with SINGLE_TOP brings back an existing dashboard and finishes the
                    // activities above it, including this one.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            )
        }

        binding.navMyCourses.setOnClickListener {
            startActivity(Intent(this, MyCoursesActivity::class.java))
        }

        binding.navLive.setOnClickListener {
            // Live and Downloads only show a toast; they open no screen.
            Toast.makeText(this, "Live Classes Coming Soon", Toast.LENGTH_SHORT).show()
        }

        binding.navDownloads.setOnClickListener {
            Toast.makeText(this, "Downloads Coming Soon", Toast.LENGTH_SHORT).show()
        }
        binding.navProfile.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
    }

    // Checks whether the student already owns the course and updates the buttons
    private fun checkEnrollmentStatus(courseId: Int, studentId: Int, title: String, price: Double) {
        // A locally unlocked course is accepted at once with no network call; otherwise my-courses
        // is asked first and course details second, and the result is cached locally.
        val sessionManager = SessionManager(this@CourseDetailActivity)

        // Check the locally unlocked courses first
        if (sessionManager.getUnlockedCourses().contains(courseId)) {
            updateActionButtons(true, courseId, title, price)
            // Returning here skips both API calls and leaves no coroutine running.
            return
        }

        // lifecycleScope cancels this work when the activity is destroyed, so a late reply cannot
        // reach destroyed views.
        lifecycleScope.launch(Dispatchers.IO) {
            var isPurchased = false
            try {
                // Check against my-courses registry list
                val response = ApiClient.apiService.getMyCourses(studentId, studentId)
                if (response.isSuccessful && response.body()?.status == "success") {
                    val myCoursesList = response.body()?.data ?: emptyList()
                    // Ownership means the course id appears anywhere in the returned list; a null
                    // data list counts as empty.
                    if (myCoursesList.any { it.id == courseId }) {
                        isPurchased = true
                    }
                }
            } catch (_: Exception) {
                // Ignore and fall back to the course details check
            }

            // Verify details-purchased-flag from course-details endpoint if my-courses endpoint doesn't match
            if (!isPurchased) {
                try {
                    val detailsRes = ApiClient.apiService.getCourseDetails(courseId, studentId)
                    if (detailsRes.isSuccessful && detailsRes.body()?.status == "success") {
                        // A null body or course counts as not purchased because the comparison is
                        // against true.
                        if (detailsRes.body()?.course?.isPurchased == true) {
                            isPurchased = true
                        }
                    }
                } catch (_: Exception) {
                }
            }

            try {
                if (isPurchased) {
                    // Caching the result lets the next visit take the local shortcut in
                    // checkEnrollmentStatus.
                    sessionManager.saveUnlockedCourse(courseId)
                }
                // Views may only be touched on the main thread, hence the switch back from IO.
                withContext(Dispatchers.Main) {
                    updateActionButtons(isPurchased, courseId, title, price)
                }
            } catch (_: Exception) {
            }
        }
    }

    // Sets the price display for free courses and the text, colour and action of the buy button
    fun updateActionButtons(isPurchased: Boolean, courseId: Int, courseTitle: String, price: Double) {
        // The user id is read again here because the free-enroll click needs it and the caller
        // does not pass it.
        val sessionManager = SessionManager(this@CourseDetailActivity)
        val studentId = sessionManager.getUserId()

        // A free course overrides the price, MRP and discount views on every call, whatever the
        // ownership.
        if (price <= 0.0) {
            binding.tvPrice.text = "FREE 🎉"
            binding.tvPrice.setTextColor(Color.parseColor("#059669"))
            binding.tvMrp.visibility = View.GONE
            binding.tvDiscount.text = "FREE"
            binding.tvDiscount.visibility = View.VISIBLE
        }

        // Ownership is tested before price, so an owned free course shows Start Learning rather
        // than Enroll. Each call replaces the previous click listener.
        if (isPurchased) {
            binding.btnBuyNow.text = "📖 Start Learning"
            binding.btnBuyNow.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#10B981"))

            // Open the subjects of the course
            binding.btnBuyNow.setOnClickListener {
                val intent = Intent(this@CourseDetailActivity, SubjectsActivity::class.java)
                intent.putExtra("COURSE_ID", courseId)
                intent.putExtra("COURSE_TITLE", courseTitle)
                startActivity(intent)
            }
        } else if (price <= 0.0) {
            // Free course: enroll directly
            binding.btnBuyNow.text = "Enroll Now (FREE) 🚀"
            binding.btnBuyNow.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#059669"))
            binding.btnBuyNow.setOnClickListener {
                enrollFreeCourse(courseId, studentId, courseTitle)
            }
        } else {
            // Paid course: open PaymentActivity
            binding.btnBuyNow.text = "Buy Now"
            binding.btnBuyNow.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0D6EFD"))

            binding.btnBuyNow.setOnClickListener {
                val intent = Intent(this@CourseDetailActivity, PaymentActivity::class.java)
                intent.putExtra("COURSE_ID", courseId)
                intent.putExtra("COURSE_TITLE", courseTitle)
                // The price travels as a Double extra under the same key name this screen reads.
                intent.putExtra("COURSE_PRICE", price)
                startActivity(intent)
            }
        }
    }

    // Enrolls the student in a free course by sending zero-amount payment records to the backend
    private fun enrollFreeCourse(courseId: Int, studentId: Int, courseTitle: String) {
        // Validation: user login check
        if (studentId == 0) {
            // A user id of 0 means not logged in; the user is sent to LoginActivity and nothing is
            // unlocked.
            Toast.makeText(this@CourseDetailActivity, "Please login first to enroll.", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this@CourseDetailActivity, LoginActivity::class.java))
            return
        }

        val sessionManager = SessionManager(this@CourseDetailActivity)
        // Unlock the course locally
        sessionManager.saveUnlockedCourse(courseId)

        // Disabling blocks repeated taps while the coroutine runs; the button is never re-enabled
        // because the activity finishes.
        binding.btnBuyNow.isEnabled = false
        binding.btnBuyNow.text = "Enrolling..."

        lifecycleScope.launch(Dispatchers.IO) {
            // Built from the current time in milliseconds; the same value is reused in both
            // requests.
            val dummyPaymentId = "free_enrollment_${System.currentTimeMillis()}"

            // Record a zero-amount payment; failures are ignored
            try {
                val verifyReq = com.example.udaanlms.models.VerifyPaymentRequest(
                    razorpayPaymentId = dummyPaymentId,
                    razorpayOrderId = "free_order",
                    razorpaySignature = "free_signature",
                    userId = studentId,
                    studentId = studentId,
                    courseId = courseId,
                    batchId = 0,
                    paymentId = 0,
                    itemType = "course",
                    amount = 0.0
                )
                // The response is not read; only a thrown exception is noticed, and that too is
                // ignored.
                ApiClient.apiService.verifyPayment(verifyReq)
            } catch (_: Exception) {
            }

            // Register the purchase; failures are ignored
            try {
                val buyBody = mapOf(
                    "student_id" to studentId,
                    "user_id" to studentId,
                    "course_id" to courseId,
                    "amount" to 0.0,
                    "razorpay_payment_id" to dummyPaymentId,
                    "payment_id" to dummyPaymentId,
                    "status" to "success"
                )
                // Sent as a plain map, so the key names must match what the backend expects.
                ApiClient.apiService.buyCourse(buyBody)
            } catch (_: Exception) {
            }

            // The success toast and navigation run whatever the two calls returned.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@CourseDetailActivity, "Enrolled Successfully! 🎉", Toast.LENGTH_SHORT).show()
                // Open the subjects of the enrolled course
                val subjectIntent = Intent(this@CourseDetailActivity, SubjectsActivity::class.java)
                subjectIntent.putExtra("COURSE_ID", courseId)
                subjectIntent.putExtra("COURSE_TITLE", courseTitle)
                startActivity(subjectIntent)
                // Finishing removes this screen, so Back from the subjects list skips the detail
                // page.
                finish()
            }
        }
    }

    private fun extractYoutubeId(youtubeUrl: String): String? {
        val regex = "(?:youtube(?:-nocookie)?\\.com/(?:[^/]+/.+/|(?:v|e(?:mbed)?)/|.*[?&]v=)|youtu\\.be/)([A-Za-z0-9_-]{11})"
        val pattern = Regex(regex)
        val match = pattern.find(youtubeUrl)
        if (match != null) {
            return match.groupValues[1]
        }
        if (youtubeUrl.length == 11 && !youtubeUrl.contains("/") && !youtubeUrl.contains(".")) {
            return youtubeUrl
        }
        return null
    }
}
