/*
 * Stores the app's name, tagline, logo URL, theme color and splash color in private
 * SharedPreferences, and reads them back with fallbacks. A server response goes through the
 * converting saveSettings. It fills any missing field with a default and passes the five strings
 * to the plain saveSettings, which writes them in one edit. The getters read the same keys and
 * fall back to the string-resource name, an empty logo URL or the default blue.
 */
package com.example.udaanlms

import android.content.Context
import android.graphics.Color
import com.example.udaanlms.models.AppSettings
import com.example.udaanlms.models.AppSettingsResponse
import com.google.gson.Gson

class AppSettingsManager(private val context: Context) {

    private val prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE)

    fun saveSettings(response: AppSettingsResponse) {
        val data = response.data
        // A response that is not "success", or whose data is null or a list, leaves the stored
        // settings as they are.
        if (response.status != "success" || data == null || data is List<*>) return
        // Writing data back to JSON and parsing it as AppSettings turns a loosely typed payload,
        // such as a map, into the model.
        val settings = Gson().fromJson(Gson().toJson(data), AppSettings::class.java) ?: return
        saveSettings(
            settings.app_name ?: getAppName(),
            settings.app_tagline ?: "",
            settings.logo_url ?: "",
            settings.theme_color ?: DEFAULT_COLOR,
            settings.splash_bg_color ?: DEFAULT_COLOR
        )
    }

    fun saveSettings(appName: String, tagline: String, logoUrl: String, themeColor: String, splashBgColor: String) {
        prefs.edit()
            .putString("APP_NAME", appName)
            .putString("APP_TAGLINE", tagline)
            .putString("LOGO_URL", logoUrl)
            .putString("THEME_COLOR", themeColor)
            .putString("SPLASH_BG_COLOR", splashBgColor)
            .apply()
    }

    fun getAppName(): String = prefs.getString("APP_NAME", null) ?: context.getString(R.string.app_name)

    fun getLogoUrl(): String = prefs.getString("LOGO_URL", "") ?: ""

    val themeColor: Int
        get() = try {
            // A stored color that parseColor cannot read, such as "blue", makes it throw, and the
            // default color is returned instead.
            Color.parseColor(prefs.getString("THEME_COLOR", DEFAULT_COLOR))
        } catch (e: Exception) {
            Color.parseColor(DEFAULT_COLOR)
        }

    companion object {
        private const val DEFAULT_COLOR = "#0D6EFD"
    }
}
