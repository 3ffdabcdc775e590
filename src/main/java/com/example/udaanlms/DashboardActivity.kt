/*
 * Runs the home dashboard: it checks for a logged-in user, restores the API token, wires the
 * header, shortcut cards, category chips, course grid and bottom navigation, then loads settings,
 * banners and courses. fetchCourses fills fullCourseList, the unfiltered master copy, and
 * courseList, the list the grid adapter holds by reference. Every filter rebuilds courseList from
 * fullCourseList in place and then notifies the adapter. The search sheet filters fullCourseList
 * directly. Network calls run on the IO dispatcher and switch to Main before touching any view.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityDashboardBinding
import com.example.udaanlms.models.Course
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate, so every later step can reach the views through it.
     */
    private lateinit var binding: ActivityDashboardBinding
    /**
     * Assigned before the login check, because that check reads the user id from it.
     */
    private lateinit var session: SessionManager
    /**
     * Assigned only after the login check, so it stays uninitialized when onCreate redirects to
     * login and returns early.
     */
    private lateinit var settingsManager: AppSettingsManager
    /**
     * Nullable and created in onCreate; onDestroy stops it, which also happens after the early
     * finish on the login redirect.
     */
    private var sessionWatcher: SessionWatcher? = null

    private lateinit var bannerAdapter: BannerAdapter
    private lateinit var categoryAdapter: CategoryChipAdapter
    private lateinit var courseAdapter: CourseGridAdapter

    /**
     * Passed to CourseGridAdapter as the same object, so it must be cleared and refilled in place
     * rather than reassigned, or the grid would stop seeing changes.
     */
    private val courseList = mutableListOf<Course>()
    /**
     * Replaced only when fetchCourses gets a successful response; the chips, shortcut cards, "view
     * all" and search all read from this copy.
     */
    private val fullCourseList = mutableListOf<Course>()
    /**
     * Shared with the chip adapter, and refilled in place on each course load.
     */
    private val categoryList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Security Screenshot & Recent Apps Preview Lock
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE, android.view.WindowManager.LayoutParams.FLAG_SECURE)

        // The binding must be inflated and set as the content view before any listener or adapter
        // below is attached.
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Monitor session health while this screen is open
        sessionWatcher = SessionWatcher(this)
        // Starts before the login check, so it runs even when this screen immediately redirects.
        sessionWatcher?.startWatching()

        // 1. Initialize SessionManager & Verify Login State
        session = SessionManager(this)
        // A user id of 0 is treated as "not logged in"; the clear-task flags drop this screen from
        // the back stack, and the return skips all the setup below.
        if (session.getUserId() == 0) {
            startActivity(Intent(this, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
            return
        }

        // Re-apply the saved token to the API client
        val savedToken = session.getToken()
        if (!savedToken.isNullOrEmpty()) {
            // Only a non-empty saved token is pushed to the API client; otherwise the client is
            // left as it is.
            ApiClient.setToken(savedToken)
        }

        settingsManager = AppSettingsManager(this)

        // Display Student Name / Greeting
        val name = session.getUserName()
        // Falls back to the string resource when no name was saved.
        binding.tvGreeting.text = if (!name.isNullOrEmpty()) "Hello, $name" else getString(R.string.hello_student)

        // Initialize Header Defaults & Logo
        binding.tvHeaderTitle.text = settingsManager.getAppName()
        // The header first shows the saved name and logo; fetchSettings may overwrite both once
        // fresh settings arrive.
        if (settingsManager.getLogoUrl().isNotEmpty()) {
            Glide.with(this)
                .load(settingsManager.getLogoUrl())
                .placeholder(R.drawable.logo)
                .into(binding.imgHeaderLogo)
        }

        // 2. Adjust Bottom Navigation Bar padding for Gestural Navigation/Notches (Edge-to-Edge support)
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNav) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Push content up by the bottom bar inset size
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemBars.bottom + 12)
            // The bottom bar gets the system-bar inset plus 12 px, so a 48 px gesture bar gives 60
            // px of bottom padding; the insets are returned unconsumed so other views still
            // receive them.
            insets
        }

        // 3. Set Up SwipeRefresh Listener
        binding.swipeRefresh.setOnRefreshListener {
            // All three loads run again; only fetchCourses clears the refresh spinner.
            fetchSettings() // Sync live updates on pull-to-refresh
            fetchBanners()
            fetchCourses()
        }

        // 4. Configure Action Bar Icons & Popups
        binding.btnNotifications.setOnClickListener {
            startActivity(Intent(this, NotificationsActivity::class.java))
        }

        binding.btnSearch.setOnClickListener {
            showSearchDialog()
        }
        
        binding.cardSearch.setOnClickListener {
            showSearchDialog()
        }

        binding.cardFreeCourses.setOnClickListener {
            // The label "Free" is one of the two that reach the free branch of
            // filterCoursesByCategory.
            filterCoursesByCategory("Free")
            android.widget.Toast.makeText(this, "Showing Free Content", android.widget.Toast.LENGTH_SHORT).show()
        }

        binding.cardPaidCourses.setOnClickListener {
            // A course counts as paid when its price value is above 0, so one with a positive
            // price but type "free" shows in both the free and the paid views.
            val paidList = fullCourseList.filter { it.getPriceValue() > 0 }
            courseList.clear()
            courseList.addAll(paidList)
            courseAdapter.notifyDataSetChanged()
            android.widget.Toast.makeText(this, "Showing Paid Courses", android.widget.Toast.LENGTH_SHORT).show()
        }

        binding.cardNotesStore.setOnClickListener {
            startActivity(Intent(this, NotesStoreActivity::class.java))
        }

        binding.cardTestStore.setOnClickListener {
            startActivity(Intent(this, TestStoreActivity::class.java))
        }

        binding.cardSyllabus.setOnClickListener {
            android.widget.Toast.makeText(this, "Syllabus & DPPs Section", android.widget.Toast.LENGTH_SHORT).show()
        }

        binding.cardDownloadsQuick.setOnClickListener {
            startActivity(Intent(this, DownloadsActivity::class.java))
        }

        // Restores the full list without re-fetching.
        binding.tvViewAllCourses.setOnClickListener {
            courseList.clear()
            courseList.addAll(fullCourseList)
            courseAdapter.notifyDataSetChanged()
            android.widget.Toast.makeText(this, "Showing All Courses", android.widget.Toast.LENGTH_SHORT).show()
        }

        // 5. Initialize Adapters
        // Banner Slider Adapter
        bannerAdapter = BannerAdapter(emptyList())
        // Starts empty; banner responses go to CoursePersistenceCache rather than through this
        // adapter directly.
        binding.bannerSlider.adapter = bannerAdapter

        // Category Chip Adapter
        categoryAdapter = CategoryChipAdapter(categoryList) { category ->
            filterCoursesByCategory(category)
        }
        binding.rvCategoryChips.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCategoryChips.adapter = categoryAdapter

        // Course Grid Adapter (2 column grid)
        courseAdapter = CourseGridAdapter(courseList) { course ->
            openCourseDetail(course)
        }
        // Two columns per row.
        binding.rvCoursesGrid.layoutManager = GridLayoutManager(this, 2)
        binding.rvCoursesGrid.adapter = courseAdapter

        // 6. Set Up the Bottom Navigation Bar Item Click Listeners
        binding.navHome.setOnClickListener {
            // Already on Home
        }

        binding.navMyCourses.setOnClickListener {
            startActivity(Intent(this, MyCoursesActivity::class.java))
        }

        binding.navLive.setOnClickListener {
            startActivity(Intent(this, LiveClassesActivity::class.java))
        }

        binding.navDownloads.setOnClickListener {
            startActivity(Intent(this, DownloadsActivity::class.java))
        }

        binding.navProfile.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }

        // 7. Initially Load Dashboard Data
        fetchSettings()
        fetchBanners()
        fetchCourses()
    }

    /**
     * Rebuilds the visible grid from fullCourseList for a chip or card label, then notifies the
     * adapter once at the end.
     */
    private fun filterCoursesByCategory(category: String) {
        courseList.clear()

        // Only the "All Courses 🌟" chip takes the first branch, and only the free card ("Free") and the
        // "Free Content 🎓" chip the second; a server category such as "Allied Health" is filtered below.
        if (category == "All Courses 🌟") {
            courseList.addAll(fullCourseList)
        } else if (category == "Free" || category == "Free Content 🎓") {
            fullCourseList.forEach { course ->
                if (course.getPriceValue() <= 0.0 || course.type == "free") {
                    courseList.add(course)
                }
            }
        } else {
            // Filter by category, level, title
            val cleanCategory = category.replace(Regex("[^a-zA-Z0-9 ]"), "").trim()
            // Symbols and emoji are stripped before matching, so "NEET 🩺" becomes "NEET" and
            // matches any course whose category, level or title contains it, ignoring case.
            val filtered = fullCourseList.filter { course ->
                (course.category?.contains(cleanCategory, ignoreCase = true) == true) ||
                (course.level?.contains(cleanCategory, ignoreCase = true) == true) ||
                course.title.contains(cleanCategory, ignoreCase = true)
            }
            // When no course matches, the grid shows every course rather than an empty list.
            if (filtered.isNotEmpty()) {
                courseList.addAll(filtered)
            } else {
                // Fallback to all courses when nothing matches
                courseList.addAll(fullCourseList)
            }
        }

        courseAdapter.notifyDataSetChanged()
    }

    /**
     * Sends the course's display fields as extras; a missing validity is sent as "N/A".
     */
    private fun openCourseDetail(course: Course) {
        val intent = Intent(this, CourseDetailActivity::class.java).apply {
            putExtra("COURSE_ID", course.id)
            putExtra("COURSE_TITLE", course.title)
            putExtra("COURSE_DESC", course.getDisplayDescription())
            putExtra("COURSE_PRICE", course.getPriceValue())
            putExtra("COURSE_MRP", course.getMrpValue())
            putExtra("COURSE_DISCOUNT", course.getDiscountValue())
            putExtra("COURSE_VALIDITY", course.validity ?: "N/A")
            putExtra("COURSE_FEATURES", course.getFeaturesRawString())
            putExtra("COURSE_IMAGE", course.thumbnail)
            putExtra("COURSE_VIDEO", course.getIntroVideoUrl())
        }
        startActivity(intent)
    }

    /**
     * Builds a new bottom sheet on every call; the results start as the whole of fullCourseList.
     */
    private fun showSearchDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_search, null)
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        dialog.setContentView(dialogView)

        val etSearch = dialogView.findViewById<android.widget.EditText>(R.id.etSearch)
        val rvSearchResults = dialogView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSearchResults)
        val tvEmptySearch = dialogView.findViewById<android.widget.TextView>(R.id.tvEmptySearch)

        rvSearchResults.layoutManager = LinearLayoutManager(this)
        val searchAdapter = SearchAdapter(fullCourseList) { course ->
            dialog.dismiss()
            openCourseDetail(course)
        }
        rvSearchResults.adapter = searchAdapter

        etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text becomes an empty query, and surrounding spaces are ignored.
                val query = s?.toString()?.trim() ?: ""
                // An empty query lists every course; otherwise a course matches when its title or
                // display description contains the query, ignoring case.
                val filtered = if (query.isEmpty()) {
                    fullCourseList
                } else {
                    fullCourseList.filter { 
                        it.title.contains(query, ignoreCase = true) || 
                        it.getDisplayDescription().contains(query, ignoreCase = true) 
                    }
                }
                searchAdapter.updateList(filtered)
                // When nothing matches, the empty message replaces the results list.
                if (filtered.isEmpty()) {
                    tvEmptySearch.visibility = View.VISIBLE
                    rvSearchResults.visibility = View.GONE
                } else {
                    tvEmptySearch.visibility = View.GONE
                    rvSearchResults.visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        dialog.show()
    }

    /**
     * Loads app settings, saves them, and refreshes the header; any exception is swallowed, so the
     * header keeps the saved values.
     */
    private fun fetchSettings() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getAppSettings()
                withContext(Dispatchers.Main) {
                    // Both HTTP success and a body status of "success" are required.
                    if (response.isSuccessful && response.body()?.status == "success") {
                        val dataObj = response.body()?.`data`
                        // Only a non-list payload is parsed, so a list-shaped data field leaves
                        // the saved settings untouched.
                        if (dataObj != null && dataObj !is List<*>) {
                            // The untyped payload is turned back into JSON and parsed again as
                            // AppSettings, converting the generic object into the typed model.
                            val jsonString = com.google.gson.Gson().toJson(dataObj)
                            val settings = com.google.gson.Gson().fromJson(jsonString, com.example.udaanlms.models.AppSettings::class.java)
                            if (settings != null) {
                                // Null fields are saved with the default values shown here.
                                settingsManager.saveSettings(
                                    settings.app_name ?: "Demo Academy",
                                    settings.app_tagline ?: "",
                                    settings.logo_url ?: "",
                                    settings.theme_color ?: "#0D6EFD",
                                    settings.splash_bg_color ?: "#0D6EFD"
                                )
                                if (!settings.app_name.isNullOrEmpty()) {
                                    // A fresh name gets a " ▾" suffix that the saved name shown in
                                    // onCreate does not.
                                    binding.tvHeaderTitle.text = settings.app_name + " ▾"
                                }
                                if (!settings.logo_url.isNullOrEmpty()) {
                                    Glide.with(this@DashboardActivity)
                                        .load(settings.logo_url)
                                        .placeholder(R.drawable.logo)
                                        .into(binding.imgHeaderLogo)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {}
        }
    }

    /**
     * Both the response and any exception are handed to CoursePersistenceCache on the main thread.
     */
    private fun fetchBanners() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getBanners()
                withContext(Dispatchers.Main) {
                    com.example.udaanlms.utils.CoursePersistenceCache.handleBannersResponse(this@DashboardActivity, response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    com.example.udaanlms.utils.CoursePersistenceCache.handleBannersError(this@DashboardActivity)
                }
            }
        }
    }

    /**
     * Loads the course list, refreshes the grid, records purchased courses, and rebuilds the
     * category chips.
     */
    private fun fetchCourses() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getCourses()
                withContext(Dispatchers.Main) {
                    // The spinner stops as soon as a response arrives, whether or not it
                    // succeeded.
                    binding.swipeRefresh.isRefreshing = false

                    if (response.isSuccessful && response.body()?.status == "success") {
                        // A null data field becomes an empty list, which empties the grid.
                        val fetchedCourses = response.body()?.data ?: emptyList()

                        // Update List
                        fullCourseList.clear()
                        fullCourseList.addAll(fetchedCourses)

                        courseList.clear()
                        courseList.addAll(fetchedCourses)
                        courseAdapter.notifyDataSetChanged()

                        // Remember purchased courses as unlocked
                        for (course in fetchedCourses) {
                            // Each purchased course id is stored through the session.
                            if (course.isPurchased) session.saveUnlockedCourse(course.id)
                        }

                        // Extract category / level dynamically
                        val uniqueCategories = mutableListOf("All Courses 🌟")
                        // Each course offers its category, or its level when the category is null.
                        // Empty strings and duplicates are then dropped, so categories "NEET",
                        // "NEET" and null with level "Class 10" give "NEET" and "Class 10".
                        val dynamicCats = fetchedCourses.mapNotNull { it.category ?: it.level }.filter { it.isNotEmpty() }.distinct()
                        
                        if (dynamicCats.isNotEmpty()) {
                            uniqueCategories.addAll(dynamicCats)
                        } else {
                            // Fixed labels are used only when no course has a usable category or
                            // level. "Free Content 🎓" hits the free branch, while the others are
                            // cleaned, for example "10th Board 📚" becomes "10th Board".
                            uniqueCategories.addAll(listOf("Free Content 🎓", "10th Board 📚", "12th Board 🚀", "NEET 🩺", "JEE ⚡"))
                        }

                        categoryList.clear()
                        categoryList.addAll(uniqueCategories)
                        // A new chip adapter is attached on each load instead of notifying the
                        // existing one.
                        categoryAdapter = CategoryChipAdapter(categoryList) { cat -> filterCoursesByCategory(cat) }
                        binding.rvCategoryChips.adapter = categoryAdapter
                    }
                }
            } catch (e: Exception) {
                // On an exception the failure goes to CoursePersistenceCache, and the lists are
                // left as they were.
                withContext(Dispatchers.Main) {
                    com.example.udaanlms.utils.CoursePersistenceCache.handleCoursesError(this@DashboardActivity)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the watcher started in onCreate.
        sessionWatcher?.stopWatching()
    }
}
