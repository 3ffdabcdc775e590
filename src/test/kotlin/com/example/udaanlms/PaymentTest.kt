/*
 * Checks that buying course 3 unlocks it only after a correctly signed payment. payForCourse opens
 * the course detail for student 1, reaches the payment screen and presses pay, which ends unpaid.
 * succeed then reports success directly, with a signature made by the given function. unlocked
 * reads the app's local session and owned asks the server, so both sides are checked.
 */
package com.example.udaanlms

import android.content.Intent
import android.view.View
import com.example.udaanlms.backend.hmacSha256Hex
import com.razorpay.PaymentData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PaymentTest : AppTest() {
    private fun unlocked() = 3 in SessionManager(RuntimeEnvironment.getApplication()).getUnlockedCourses()
    private fun owned() = call("get_my_courses.php?student_id=1").contains("JEE Chemistry Complete")

    /** Asha buys course 3 from its detail screen; the gateway stand-in answers unpaid. */
    private fun payForCourse(): PaymentActivity {
        login("asha@example.com", "asha123")
        val detail = start<CourseDetailActivity>(Intent().putExtra("COURSE_ID", 3)
            .putExtra("COURSE_TITLE", "JEE Chemistry Complete").putExtra("COURSE_PRICE", 799.0))
        detail.findViewById<View>(R.id.btnBuyNow).performClick()
        val payment = start<PaymentActivity>(started(detail))
        assertEquals(listOf("Payment", "JEE Chemistry Complete", "₹799", "Pay"), texts(payment.window.decorView))
        payment.findViewById<View>(R.id.btnPay).performClick()
        waitToast("Payment not completed.")
        // Clears the unpaid toast so that a later waitToast cannot match it.
        ShadowToast.reset()
        return payment
    }

    private fun succeed(payment: PaymentActivity, sign: (String) -> String) {
        // The unpaid attempt left exactly one order on the server; the signature covers its id and
        // the payment id joined by a bar, hashed with HMAC-SHA256.
        val orderId = backend.orders.values.single().id
        payment.onPaymentSuccess("pay_test1", PaymentData("pay_test1", orderId, sign("$orderId|pay_test1")))
    }

    @Test
    fun unpaidCheckoutUnlocksNothing() {
        val payment = payForCourse()
        assertFalse(payment.isFinishing)
        assertFalse(unlocked())
        assertFalse(owned())
    }

    @Test
    fun signedPaymentUnlocksCourseAndOpensSubjects() {
        val payment = payForCourse()
        // Signed with the server's Razorpay secret, the payment unlocks the course locally and on
        // the server, opens subjects for course 3 and finishes the payment screen.
        succeed(payment) { hmacSha256Hex(backend.razorpaySecret, it) }
        val subjects = started(payment)
        assertEquals(SubjectsActivity::class.java.name, subjects.component!!.className)
        assertEquals(3, subjects.getIntExtra("COURSE_ID", 0))
        assertTrue(unlocked() && owned() && payment.isFinishing)
    }

    @Test
    fun wronglySignedPaymentIsRefused() {
        val payment = payForCourse()
        // A signature made with any other key must leave the course locked and start nothing.
        succeed(payment) { hmacSha256Hex("not the secret", it) }
        waitToast("Payment not completed.")
        assertFalse(unlocked() || owned())
        assertEquals(null, shadowOf(payment).nextStartedActivity)
    }
}
