/*
 * Keeps the dashboard's banner list in shared preferences and always draws the banners from that
 * stored copy. A successful response overwrites the copy, while a failed one keeps the last saved
 * list, so both paths show the newest banners known. Course-load errors stop the pull-to-refresh
 * spinner and show a toast.
 */
package com.example.udaanlms.utils

import android.content.Context
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.example.udaanlms.BannerAdapter
import com.example.udaanlms.DashboardActivity
import com.example.udaanlms.R
import com.example.udaanlms.models.Banner
import com.example.udaanlms.models.BannerResponse
import com.google.gson.Gson
import retrofit2.Response

object CoursePersistenceCache {

    private const val PREFS = "LMS_CACHE"
    private const val KEY_BANNERS = "BANNERS"

    fun handleBannersResponse(activity: DashboardActivity, response: Response<BannerResponse>) {
        val body = response.body()
        if (response.isSuccessful && body?.status == "success") {
            // Written only on a successful response with status "success"; any other response
            // keeps the previous copy.
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_BANNERS, Gson().toJson(body.data.orEmpty()))
                .apply()
        }
        showBanners(activity)
    }

    fun handleBannersError(activity: DashboardActivity) = showBanners(activity)

    fun handleCoursesError(activity: DashboardActivity) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        Toast.makeText(activity, "Network Error. Please retry.", Toast.LENGTH_SHORT).show()
    }

    private fun showBanners(activity: DashboardActivity) {
        val json = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BANNERS, null)
        // With nothing stored yet, the JSON is null and Gson returns null; malformed JSON throws
        // and is caught. Both cases end as an empty banner list.
        val banners = try {
            Gson().fromJson(json, Array<Banner>::class.java)?.toList()
        } catch (e: Exception) {
            null
        }
        // A fresh adapter is set on every call, replacing the previous one.
        activity.findViewById<ViewPager2>(R.id.bannerSlider).adapter = BannerAdapter(banners.orEmpty())
    }
}
