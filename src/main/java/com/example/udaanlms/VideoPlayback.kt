package com.example.udaanlms

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File

/**
 * Plays a lecture or live class in a WebView as CourseDetailActivity plays a course's intro video: a YouTube
 * link as its embed page, a local file or any other URL directly.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.playVideo(url: String) {
    webViewClient = WebViewClient()
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.mediaPlaybackRequiresUserGesture = false
    settings.allowFileAccess = true
    val youtubeId = Regex("(?:youtube(?:-nocookie)?\\.com/(?:[^/]+/.+/|(?:v|e(?:mbed)?)/|.*[?&]v=)|youtu\\.be/)([A-Za-z0-9_-]{11})")
        .find(url)?.groupValues?.get(1)
    when {
        youtubeId != null -> loadUrl("https://www.youtube-nocookie.com/embed/$youtubeId?autoplay=1", mapOf("Referer" to "https://learning-portal.example"))
        url.startsWith("/") -> loadUrl(Uri.fromFile(File(url)).toString())
        else -> loadUrl(url)
    }
}
