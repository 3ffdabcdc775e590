/*
 * Lists paid tests under two tabs, Explore and My Tests, which share one list and one adapter.
 * isMyTests picks the endpoint, and the adapter reads it through a lambda. fetchTests runs on
 * every resume and on every tab switch, and it drops results that arrive after the tab has
 * changed. A tap opens an unlocked test directly and sends a locked one to PaymentActivity.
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
import com.example.udaanlms.databinding.ActivityTestStoreBinding
import com.example.udaanlms.models.PaidTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Test store: Explore and My Tests; starts an unlocked test, buys a locked one. */
class TestStoreActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTestStoreBinding
    private lateinit var session: SessionManager
    /**
     * Owned here and handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private val tests = mutableListOf<PaidTest>()
    private var isMyTests = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityTestStoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        binding.btnBack.setOnClickListener { finish() }
        binding.tabExplore.setOnClickListener { showTab(false) }
        binding.tabMyTests.setOnClickListener { showTab(true) }
        binding.rvTests.layoutManager = LinearLayoutManager(this)
        // The adapter gets a lambda rather than a value, so it sees the current tab without being
        // rebuilt.
        binding.rvTests.adapter = TestStoreAdapter(tests, { isMyTests }, ::onTestClick)
        // This only highlights Explore; the first load happens in onResume.
        selectTab(binding.tabExplore, binding.tabMyTests)
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen comes back to the front, for example after PaymentActivity
        // finishes.
        fetchTests()
    }

    private fun showTab(myTests: Boolean) {
        isMyTests = myTests
        if (myTests) selectTab(binding.tabMyTests, binding.tabExplore) else selectTab(binding.tabExplore, binding.tabMyTests)
        fetchTests()
    }

    private fun fetchTests() {
        val studentId = session.getUserId()
        // Captures the tab this request is for, so the result can be checked against the tab shown
        // when it arrives.
        val myTests = isMyTests
        lifecycleScope.launch(Dispatchers.IO) {
            val response = try {
                if (myTests) ApiClient.apiService.getMyTests(studentId) else ApiClient.apiService.getPaidTests(studentId)
            } catch (e: Exception) { null }
            withContext(Dispatchers.Main) {
                // If the user switched tabs while the request ran, the stale result is dropped; an
                // Explore response arriving after a switch to My Tests is ignored.
                if (myTests != isMyTests) return@withContext
                // Cleared even when the load fails, so a failure shows an empty list, the toast
                // and the empty state.
                tests.clear()
                if (response?.isSuccessful == true && response.body()?.status == "success") {
                    tests.addAll(response.body()?.data.orEmpty())
                } else {
                    Toast.makeText(this@TestStoreActivity, "Could not load tests", Toast.LENGTH_SHORT).show()
                }
                binding.rvTests.adapter?.notifyDataSetChanged()
                binding.tvEmptySubtitle.text = if (myTests) "Tests you buy will show here" else "New tests will show here"
                // Decided after the list is refilled, so it reflects this load only.
                binding.emptyState.visibility = if (tests.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun onTestClick(test: PaidTest) {
        // Any one condition unlocks the test: the My Tests tab, type "free", a price of zero or
        // below (an unparseable price counts as 0.0), the server's can_open flag, or an id saved
        // locally as unlocked.
        val unlocked = isMyTests || test.type == "free" || test.priceValue <= 0.0 || test.can_open ||
            test.id in session.getUnlockedTests()
        startActivity(if (unlocked) {
            Intent(this, PaidTestActivity::class.java).apply {
                putExtra("TEST_ID", test.id)
                putExtra("TEST_TITLE", test.title)
            }
        } else {
            // The COURSE_* keys are the ones PaymentActivity reads for title and price, and a
            // non-zero TEST_ID makes its type "test".
            Intent(this, PaymentActivity::class.java).apply {
                putExtra("TEST_ID", test.id)
                putExtra("COURSE_TITLE", test.title)
                putExtra("COURSE_PRICE", test.priceValue)
            }
        })
    }
}
