// Part of the stand-in for the app's PHP backend (see BackendServer.kt): get_razorpay_key.php, create_order.php, verify_payment.php, buy_course.php.
package com.example.udaanlms.backend

import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.roundToLong

class Order(val id: String, val student: Int, val type: String, val itemId: Int, val paise: Long)

fun hmacSha256Hex(secret: String, text: String): String = Mac.getInstance("HmacSHA256").run {
    init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
    doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

internal fun BackendServer.price(type: String, id: Int): Double? = when (type) {
    "course" -> data.courses.find { it.id == id }?.price
    "note" -> data.notes.find { it.id == id }?.price
    "test" -> data.tests.find { it.id == id }?.price
    else -> null
}

internal fun BackendServer.paymentRoutes() = mapOf<String, Handler>(
    "get_razorpay_key.php" to { ok("key" to data.razorpay.keyId) },
    "create_order.php" to ::createOrder,
    "verify_payment.php" to ::verifyPayment,
    "buy_course.php" to { r ->
        val s = student(r)
        val course = data.courses.find { it.id == r.int("course_id") }
        when {
            s == 0 -> err(401, "Please login first")
            course == null -> err(404, "Course not found")
            course.price > 0 && !owns(s, "course", course.id) -> err(402, "Payment required for this course")
            else -> { own(s, "course", course.id); ok("message" to "Enrolled successfully", "data" to listOf(course(course, s))) }
        }
    },
)

private fun BackendServer.createOrder(r: Req): Res {
    val s = student(r).takeIf { it > 0 } ?: return err(401, "Please login first")
    val hint = (r.str("item_type") ?: r.str("type")).orEmpty().lowercase()
    val items = listOf("course", "note", "test").map { it to r.int("${it}_id") }.filter { it.second > 0 }
    val (type, id) = items.firstOrNull { it.first in hint } ?: items.singleOrNull() ?: return err(400, "Which item is bought?")
    val price = price(type, id) ?: return err(404, "Item not found")
    if (price <= 0) return err(400, "This item is free")
    val order = Order("order_" + UUID.randomUUID().toString().replace("-", "").take(14), s, type, id, (price * 100).roundToLong())
    orders[order.id] = order
    return ok("order_id" to order.id, "amount" to order.paise, "currency" to "INR", "amount_unit" to "paise", "key" to data.razorpay.keyId)
}

private fun BackendServer.verifyPayment(r: Req): Res {
    val order = orders[r.str("razorpay_order_id")] ?: return err(400, "Unknown order")
    val payment = r.str("razorpay_payment_id") ?: return err(400, "Payment id missing")
    val expected = hmacSha256Hex(data.razorpay.secret, "${order.id}|$payment")
    if (r.str("razorpay_signature") != expected) return err(400, "Invalid payment signature")
    if (student(r).let { it > 0 && it != order.student }) return err(403, "This order belongs to another student")
    own(order.student, order.type, order.itemId)
    return ok("message" to "Payment verified")
}
