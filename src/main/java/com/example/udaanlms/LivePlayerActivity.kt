/*
 * Uses two WebViews. webViewLive plays LIVE_URL through playVideo and exposes WebAppInterface to
 * page scripts as "Android". webViewChat loads CHAT_URL with JavaScript and DOM storage turned on.
 * The Chat and Info tabs switch which section is visible, starting on chat, and both WebViews are
 * destroyed in onDestroy.
 */
package com.example.udaanlms

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.example.udaanlms.databinding.ActivityLivePlayerBinding

/** Plays a live class, with its chat and info tabs. */
class LivePlayerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLivePlayerBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityLivePlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val appInterface = WebAppInterface(this)
        with(binding) {
            tvLiveTitle.text = intent.getStringExtra("TITLE").orEmpty()
            tvCourseName.text = intent.getStringExtra("COURSE_NAME").orEmpty()
            // Registered before playVideo loads a page, because an interface added later only
            // reaches pages loaded after it.
            webViewLive.addJavascriptInterface(appInterface, "Android")
            // A missing or blank URL leaves the player empty.
            intent.getStringExtra("LIVE_URL")?.takeIf { it.isNotBlank() }?.let { webViewLive.playVideo(it) }
            // A plain WebViewClient keeps chat navigation inside this WebView instead of handing
            // links to a browser.
            webViewChat.webViewClient = WebViewClient()
            webViewChat.settings.javaScriptEnabled = true
            webViewChat.settings.domStorageEnabled = true
            intent.getStringExtra("CHAT_URL")?.takeIf { it.isNotBlank() }?.let { webViewChat.loadUrl(it) }

            // The rotate button uses the same interface object that the page sees.
            btnRotate.setOnClickListener { appInterface.toggleRotate() }
            tabChat.setOnClickListener { showTab(chat = true) }
            tabInfo.setOnClickListener { showTab(chat = false) }
            btnBack.setOnClickListener { finish() }
        }
        showTab(chat = true)
    }

    /**
     * The selected tab is drawn at full opacity and the other at half.
     */
    private fun showTab(chat: Boolean) = with(binding) {
        chatContainer.visibility = if (chat) View.VISIBLE else View.GONE
        infoSection.visibility = if (chat) View.GONE else View.VISIBLE
        tabChat.alpha = if (chat) 1f else 0.5f
        tabInfo.alpha = if (chat) 0.5f else 1f
    }

    override fun onDestroy() {
        // The WebViews are destroyed before super.onDestroy, while the binding is still in use.
        binding.webViewLive.destroy()
        binding.webViewChat.destroy()
        super.onDestroy()
    }
}
