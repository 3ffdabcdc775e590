package com.example.udaanlms

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, as the README says (not part of the test suite): Robolectric launches the
 * manifest's launcher activity against the backend at -Dlms.api.url, follows the screens it opens and
 * prints what each shows. With -Dlms.email and -Dlms.password it logs in on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            val email = System.getProperty("lms.email")
            if (activity is LoginActivity && email != null) {
                activity.findViewById<EditText>(R.id.etEmail).setText(email)
                activity.findViewById<EditText>(R.id.etPassword).setText(System.getProperty("lms.password"))
                activity.findViewById<View>(R.id.btnLogin).performClick()
            }
            repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
            println("== ${type.simpleName}\n" + texts(activity.window.decorView).joinToString("\n"))
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
