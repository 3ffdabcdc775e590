// Stand-in for the payment gateway's checkout: it never takes a payment. open() always reports the
// payment as not made, through the activity's onPaymentError, posted on the main thread.
package com.razorpay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Checkout {
    fun setKeyID(keyId: String) = Unit

    fun open(activity: Activity, options: JSONObject) {
        val data = PaymentData(orderId = options.optString("order_id"))
        Handler(Looper.getMainLooper()).post {
            (activity as? PaymentResultWithDataListener)?.onPaymentError(0, "Payment not made", data)
        }
    }
}

interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?)
    fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?)
}

class PaymentData(var paymentId: String? = null, var orderId: String? = null, var signature: String? = null)
