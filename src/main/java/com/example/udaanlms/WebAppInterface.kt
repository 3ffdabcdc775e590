/*
 * Lets JavaScript running in a WebView switch the activity between portrait and sensor-driven
 * landscape.
 */
package com.example.udaanlms

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.webkit.JavascriptInterface

import androidx.appcompat.app.AppCompatActivity

class WebAppInterface(private val activity: AppCompatActivity) {

    @JavascriptInterface
    fun toggleRotate() {
        // JavaScript interface methods run off the main thread, so the orientation change is
        // posted to the UI thread.
        activity.runOnUiThread {
            // 👇 Activity ki current 'Orientation' read karke ulta set karte hain
            val currentOrientation = activity.resources.configuration.orientation
            // Portrait goes to landscape, which can follow the sensor. Any other orientation goes
            // to fixed portrait.
            activity.requestedOrientation =
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
        }
    }
}
