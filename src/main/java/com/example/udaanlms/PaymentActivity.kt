/*
 * Sells one course, note or test by reading the item ids, title and price from the intent, asking
 * the backend for the gateway key and an order, and opening Razorpay checkout for that order.
 * Checkout reports back through onPaymentSuccess or onPaymentError on this activity. On success,
 * the payment id, order id and signature go to the backend for verification, and only a verified
 * payment calls unlock. The type chosen in onCreate drives both the order request and the unlock
 * branch. orderId, set when the order is created, is the fallback order id during verification.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityPaymentBinding
import com.example.udaanlms.models.CreateOrderRequest
import com.example.udaanlms.models.VerifyPaymentRequest
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Buys one course, note or test through the payment gateway's checkout and the backend's order and verification. */
class PaymentActivity : AppCompatActivity(), PaymentResultWithDataListener {

    private lateinit var binding: ActivityPaymentBinding
    private lateinit var sessionManager: SessionManager
    /**
     * Each id stays 0 when its extra is absent, and 0 is what the backend receives for the items
     * not being bought.
     */
    private var courseId = 0
    private var noteId = 0
    private var testId = 0
    private var type = "course"
    private var title = ""
    private var price = 0.0
    /**
     * Set only after the backend returns an order id; used in verification when PaymentData
     * carries no order id.
     */
    private var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sessionManager = SessionManager(this)

        courseId = intent.getIntExtra("COURSE_ID", 0)
        noteId = intent.getIntExtra("NOTE_ID", 0)
        testId = intent.getIntExtra("TEST_ID", 0)
        // The note id wins over the test id, and the test id over the course, so NOTE_ID=5 with
        // TEST_ID=3 gives "note"; with neither present the type is "course" even if COURSE_ID is
        // 0.
        type = if (noteId > 0) "note" else if (testId > 0) "test" else "course"
        title = intent.getStringExtra("COURSE_TITLE") ?: ""
        price = intent.getDoubleExtra("COURSE_PRICE", 0.0)

        binding.tvItemTitle.text = title
        // toInt truncates, so a price of 499.9 is shown as ₹499.
        binding.tvPrice.text = "₹${price.toInt()}"
        binding.btnBack.setOnClickListener { finish() }
        binding.btnPay.setOnClickListener { startPayment() }
    }

    private fun startPayment() {
        val studentId = sessionManager.getUserId()
        // Disabled so a second tap cannot create a second order while this one is in flight; every
        // failure path below enables it again.
        binding.btnPay.isEnabled = false
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The key and the order are fetched one after the other; an unsuccessful response
                // has a null body, which leaves key or id null rather than throwing.
                val key = ApiClient.apiService.getRazorpayKey().body()?.key
                val order = ApiClient.apiService.createOrder(
                    CreateOrderRequest(price, studentId, courseId, noteId, testId, type)
                ).body()
                // The order body is read as a map, and order_id counts only if it is a String; any
                // other type gives null and stops the payment below.
                val id = order?.get("order_id") as? String
                withContext(Dispatchers.Main) {
                    // Without both a key and an order id, checkout is never opened and the user
                    // can tap Pay again.
                    if (key == null || id == null) {
                        binding.btnPay.isEnabled = true
                        Toast.makeText(this@PaymentActivity, "Could not start the payment.", Toast.LENGTH_SHORT).show()
                        return@withContext
                    }
                    orderId = id
                    val options = JSONObject()
                        .put("name", getString(R.string.app_name))
                        .put("description", title)
                        .put("order_id", id)
                        .put("amount", (order["amount"] as? Number)?.toLong() ?: 0L)
                        .put("currency", "INR")
                        .put("prefill", JSONObject().put("email", sessionManager.getUserEmail()))
                    // The result of checkout arrives later through this activity's
                    // PaymentResultWithDataListener methods.
                    Checkout().apply { setKeyID(key) }.open(this@PaymentActivity, options)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.btnPay.isEnabled = true
                    Toast.makeText(this@PaymentActivity, "Network Error. Please retry.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        val studentId = sessionManager.getUserId()
        // Each id takes the first available source, and an empty string when none exists: the
        // payment id comes from the callback argument, then PaymentData; the order id comes from
        // PaymentData, then the stored orderId.
        val request = VerifyPaymentRequest(
            razorpayPaymentId = razorpayPaymentId ?: paymentData?.paymentId ?: "",
            razorpayOrderId = paymentData?.orderId ?: orderId,
            razorpaySignature = paymentData?.signature ?: "",
            userId = studentId,
            studentId = studentId,
            courseId = courseId,
            batchId = 0,
            paymentId = 0,
            itemType = type,
            amount = price,
            noteId = noteId,
            testId = testId
        )
        // This scope is not tied to the activity's lifecycle, so verification is not cancelled if
        // the screen is closed meanwhile.
        CoroutineScope(Dispatchers.IO).launch {
            val verified = try {
                // Only a body status of exactly "success" counts as verified; an HTTP error, a
                // missing body or an exception all give false.
                ApiClient.apiService.verifyPayment(request).body()?.status == "success"
            } catch (e: Exception) {
                false
            }
            withContext(Dispatchers.Main) {
                // A failed verification reuses onPaymentError with code 0, which only re-enables
                // Pay and shows the not-completed toast; nothing is unlocked.
                if (verified) unlock() else onPaymentError(0, null, paymentData)
            }
        }
    }

    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        binding.btnPay.isEnabled = true
        Toast.makeText(this, "Payment not completed.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Records the purchase locally by type; only a course also opens its subjects screen. Every
     * branch then shows the success toast and closes this screen.
     */
    private fun unlock() {
        when (type) {
            "note" -> sessionManager.saveUnlockedNote(noteId)
            "test" -> sessionManager.saveUnlockedTest(testId)
            else -> {
                sessionManager.saveUnlockedCourse(courseId)
                startActivity(Intent(this, SubjectsActivity::class.java).apply {
                    putExtra("COURSE_ID", courseId)
                    putExtra("COURSE_TITLE", title)
                })
            }
        }
        Toast.makeText(this, "Payment successful! 🎉", Toast.LENGTH_SHORT).show()
        finish()
    }
}
