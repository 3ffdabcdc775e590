/*
 * Request bodies sent to the backend. Each SerializedName sets the snake_case JSON key used in
 * place of the Kotlin property name.
 */
package com.example.udaanlms.models

import com.google.gson.annotations.SerializedName

/**
 * The device id travels with the login request under the key device_id.
 */
data class LoginRequest(
    val email: String,
    val password: String,
    @SerializedName("device_id") val deviceId: String
)

/**
 * Only the note and test ids have defaults; PaymentActivity fills every other field itself,
 * sending 0 for the batch and payment ids.
 */
data class VerifyPaymentRequest(
    @SerializedName("razorpay_payment_id") val razorpayPaymentId: String,
    @SerializedName("razorpay_order_id") val razorpayOrderId: String,
    @SerializedName("razorpay_signature") val razorpaySignature: String,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("student_id") val studentId: Int,
    @SerializedName("course_id") val courseId: Int,
    @SerializedName("batch_id") val batchId: Int,
    @SerializedName("payment_id") val paymentId: Int,
    @SerializedName("item_type") val itemType: String,
    val amount: Double,
    @SerializedName("note_id") val noteId: Int = 0,
    @SerializedName("test_id") val testId: Int = 0
)

/**
 * Omitted ids default to 0 and the type defaults to "course"; PaymentActivity always passes all of
 * them.
 */
data class CreateOrderRequest(
    val amount: Double,
    @SerializedName("student_id") val studentId: Int,
    @SerializedName("course_id") val courseId: Int = 0,
    @SerializedName("note_id") val noteId: Int = 0,
    @SerializedName("test_id") val testId: Int = 0,
    val type: String = "course"
)
