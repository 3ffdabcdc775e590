package com.example.udaanlms

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.udaanlms.backend.BackendServer
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The texts a view shows, in order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Base of the screen tests: a fresh backend stand-in per test on one port per JVM, and waiting helpers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        val port = System.getProperty("lms.api.port")?.toInt() ?: ServerSocket(0).use { it.localPort }.also {
            System.setProperty("lms.api.port", "$it")
            System.setProperty("lms.api.url", "http://127.0.0.1:$it/api/")
        }
        backend = BackendServer(port).apply { start() }
    }

    @After
    fun stopBackend() {
        runCatching { backend.stop() }
        Glide.tearDown()
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    inline fun <reified A : Activity> start(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /** The next activity that [from] starts, waiting for it. */
    fun started(from: Activity): Intent {
        var next: Intent? = null
        waitFor("a started activity") { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitToast(text: String) = waitFor("toast $text") { toast() == text }

    /** Logs in through the login screen's fields and button; returns the dashboard intent it starts. */
    fun login(email: String, password: String): Intent {
        val login = start<LoginActivity>()
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<View>(R.id.btnLogin).performClick()
        return started(login)
    }

    /** The row views of a list, laid out so that they can be read and clicked. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** A raw request to the stand-in, as another device or client would send it. */
    fun call(path: String, json: String? = null, token: String? = null): String {
        val conn = URL(System.getProperty("lms.api.url") + path).openConnection() as HttpURLConnection
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (json != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(json.toByteArray()) }
        }
        return ((if (conn.responseCode < 400) conn.inputStream else conn.errorStream)).bufferedReader().readText()
    }
}
