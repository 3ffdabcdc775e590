/*
 * Exercises the test-store screen as a logged-in student. Each test first opens TestStoreActivity
 * and waits until its list holds three items. The tests then check the row texts, take the free
 * test in PaidTestActivity and read TestHistoryActivity, or follow the locked test's button to the
 * Intent it starts. tap clicks a row's start button and returns the Intent the store started
 * afterwards, which the tests either launch or inspect.
 */
package com.example.udaanlms

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class TestStoreTest : AppTest() {
    private lateinit var store: TestStoreActivity
    private val list get() = store.findViewById<RecyclerView>(R.id.rvTests)

    @Before
    fun openStore() {
        login("asha@example.com", "asha123")
        store = start()
        waitFor("tests") { list.adapter!!.itemCount == 3 }
    }

    /**
     * The click's Boolean result is dropped, and let only orders the click before reading the
     * started Intent. Row 1 gives the PaymentActivity intent checked below.
     */
    private fun tap(row: Int): Intent = rows(list)[row].findViewById<View>(R.id.btnStartTest).performClick().let { started(store) }

    @Test
    fun exploreShowsFreeTestUnlockedAndPaidLocked() {
        assertEquals(listOf("Maths Practice Test", "3 Qs • 20 min", "UNLOCKED", "Start Test 📝"), texts(rows(list)[0]))
        assertEquals(listOf("Physics Mock Test", "2 Qs • 30 min", "₹49", "Buy ₹49"), texts(rows(list)[1]))
    }

    @Test
    fun freeTestScoredWithUnansweredWrongAndInHistory() {
        val test = start<PaidTestActivity>(tap(0))
        val questions = test.findViewById<LinearLayout>(R.id.layoutQuestions)
        // Six children hold three questions, and the odd children are RadioGroups. Index 1 is
        // therefore the first question's options and index 3 the second's.
        waitFor("questions") { questions.childCount == 6 }
        (questions.getChildAt(1) as RadioGroup).getChildAt(1).performClick()
        (questions.getChildAt(3) as RadioGroup).getChildAt(0).performClick()
        // The first question picks option 1 and the second picks option 0, while the third is left
        // blank. The expected 2 / 3 counts the blank one as wrong.
        test.findViewById<View>(R.id.btnSubmit).performClick()
        val result = test.findViewById<TextView>(R.id.tvResult)
        waitFor("result") { result.visibility == View.VISIBLE }
        assertEquals("Score: 2 / 3", result.text.toString())

        val history = start<TestHistoryActivity>().findViewById<RecyclerView>(R.id.rvTestHistory)
        waitFor("history") { history.adapter!!.itemCount == 1 }
        // containsAll lets the row carry other texts besides the title and score.
        assertTrue(texts(rows(history)[0]).containsAll(listOf("Maths Practice Test", "2/3")))
    }

    @Test
    fun lockedTestOpensPaymentAndCannotBeLoaded() {
        val pay = tap(1)
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        // The 0 and 0.0 defaults make a missing extra fail these checks. The price travels under
        // the COURSE_PRICE key even for a test.
        assertEquals(2, pay.getIntExtra("TEST_ID", 0))
        assertEquals(49.0, pay.getDoubleExtra("COURSE_PRICE", 0.0), 0.0)
        // Launching the locked id directly, without the store, checks that the load itself is
        // refused.
        start<PaidTestActivity>(Intent().putExtra("TEST_ID", 2))
        waitToast("Could not load this test")
    }
}
