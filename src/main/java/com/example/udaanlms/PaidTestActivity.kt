/*
 * Fetches the questions for TEST_ID and the session's student, then builds a numbered label and a
 * four-option RadioGroup for each one in layoutQuestions. Each selection is recorded in answers,
 * and submit sends those answers as JSON. Submit is enabled only after questions load, disabled
 * while a submission runs, and enabled again if it fails; a success shows the score.
 */
package com.example.udaanlms

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityPaidTestBinding
import com.example.udaanlms.models.PaidTestQuestion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Takes a test: its questions with their options, Submit, and the score. */
class PaidTestActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPaidTestBinding
    private lateinit var session: SessionManager
    /**
     * Stays 0 when the intent has no TEST_ID.
     */
    private var testId = 0
    // Question id to the chosen option's letter; unanswered questions are left out.
    private val answers = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityPaidTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        testId = intent.getIntExtra("TEST_ID", 0)
        binding.tvTestTitle.text = intent.getStringExtra("TEST_TITLE") ?: "Test"
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSubmit.setOnClickListener { submit() }
        fetchQuestions()
    }

    private fun fetchQuestions() {
        lifecycleScope.launch(Dispatchers.IO) {
            val response = try {
                // The student id is sent with the test id when fetching questions.
                ApiClient.apiService.getPaidTestQuestions(testId, session.getUserId())
            } catch (e: Exception) { null }
            withContext(Dispatchers.Main) {
                val questions = response?.body()?.questions
                // A failed request, a missing body and an empty list all end here, and Submit is
                // not enabled.
                if (questions.isNullOrEmpty()) {
                    Toast.makeText(this@PaidTestActivity, "Could not load this test", Toast.LENGTH_SHORT).show()
                    return@withContext
                }
                // Questions are numbered from 1 in the order the server returns them.
                questions.forEachIndexed { i, q -> addQuestion(i + 1, q) }
                binding.btnSubmit.isEnabled = true
            }
        }
    }

    private fun addQuestion(number: Int, q: PaidTestQuestion) {
        binding.layoutQuestions.addView(TextView(this).apply {
            text = "$number. ${q.question}"
            setTypeface(null, Typeface.BOLD)
            setPadding(0, 24, 0, 8)
        })
        // The RadioGroup allows only one option per question.
        val group = RadioGroup(this)
        listOf("a" to q.option_a, "b" to q.option_b, "c" to q.option_c, "d" to q.option_d).forEach { (letter, option) ->
            group.addView(RadioButton(this).apply {
                text = option
                // Only a newly checked button writes to answers, so switching options keeps the
                // latest choice; choosing c on question 42 gives answers["42"] = "c".
                setOnCheckedChangeListener { _, checked -> if (checked) answers["${q.id}"] = letter }
            })
        }
        binding.layoutQuestions.addView(group)
    }

    private fun submit() {
        binding.btnSubmit.isEnabled = false
        // The body looks like {"student_id":5,"test_id":3,"answers":{"42":"c"}}, and unanswered
        // questions are absent from answers.
        val body = JSONObject().put("student_id", session.getUserId()).put("test_id", testId)
            .put("answers", JSONObject(answers)).toString().toRequestBody("application/json".toMediaType())
        // Launched in a new scope, not lifecycleScope, so this request is not cancelled when the
        // activity finishes.
        CoroutineScope(Dispatchers.IO).launch {
            val response = try { ApiClient.apiService.submitPaidTest(body) } catch (e: Exception) { null }
            withContext(Dispatchers.Main) {
                val result = response?.body()
                if (result?.status == "success") {
                    // With score 7 and total 10 this shows "Score: 7 / 10", and Submit stays
                    // disabled.
                    binding.tvResult.text = "Score: ${result.score} / ${result.total}"
                    binding.tvResult.visibility = View.VISIBLE
                } else {
                    binding.btnSubmit.isEnabled = true
                    Toast.makeText(this@PaidTestActivity, "Could not submit the test", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
