/*
 * Shows a PDF note inside a WebView and blocks screenshots while it is open. The source can be a
 * file on the device or a remote URL. onCreate reads the intent extras, configures the WebView and
 * calls resolveAndLoadPdf. For an existing local file that starts with a PDF header, the bytes are
 * embedded as base64 in an HTML page that pdf.js draws onto canvases. For a remote URL, student id
 * and token query parameters are appended, an API endpoint is optionally resolved on an IO
 * coroutine to a file URL read from JSON, and the URL without the token is loaded through the
 * Google Docs viewer. activePdfUrl is set by resolveAndLoadPdf and read by downloadPdfToApp, so a
 * download started before resolution finishes uses the earlier URL.
 */
package com.example.udaanlms

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.example.udaanlms.databinding.ActivityWebviewBinding
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class WebViewActivity : AppCompatActivity() {

    lateinit var binding: ActivityWebviewBinding
    private lateinit var downloadHelper: DownloadManagerHelper

    /**
     * The unmodified PDF_URL extra. Refresh passes this again, so auth parameters are derived
     * fresh each time rather than appended to an already extended URL.
     */
    private var currentRawUrl = ""
    var activePdfUrl = ""
    /**
     * Key passed to the download helper, both to check for an existing download and to store a new
     * one.
     */
    private var fileId = ""
    private var docTitle = ""
    private var isOffline = false
    private var localPdfFile: File? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Block screen recording and screenshots
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        downloadHelper = DownloadManagerHelper(this)

        currentRawUrl = intent.getStringExtra("PDF_URL") ?: ""
        docTitle = intent.getStringExtra("TITLE") ?: "Notes"
        isOffline = intent.getBooleanExtra("IS_OFFLINE", false)
        val passedNoteId = intent.getIntExtra("NOTE_ID", 0)
        // NOTE_ID 42 gives "42". A missing or non-positive id falls back to the title's
        // String.hashCode, which may be negative but is the same for the same title on every
        // launch.
        fileId = if (passedNoteId > 0) passedNoteId.toString() else docTitle.hashCode().toString()

        binding.tvTitle.text = docTitle

        binding.btnBack.setOnClickListener { finish() }

        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomBar) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Adds the bottom system-bar inset plus 16 raw pixels, so the bar's buttons sit above
            // the navigation bar. Returning the insets unchanged leaves them available to other
            // views.
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemBars.bottom + 16)
            insets
        }

        binding.btnZoomIn.setOnClickListener { binding.webView.zoomIn() }
        binding.btnZoomOut.setOnClickListener { binding.webView.zoomOut() }
        // Refresh repeats the whole resolution, including any local-file check and network lookup,
        // starting from the raw URL.
        binding.btnRefresh.setOnClickListener { resolveAndLoadPdf(currentRawUrl) }

        // Must run after downloadHelper, isOffline and fileId are set, because it reads all three.
        setupDownloadButton()

        // Cookie handling
        CookieManager.getInstance().setAcceptCookie(true)
        // Lets the WebView keep cookies set by domains other than the top-level page, such as
        // those of the embedded viewer.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            
            allowFileAccess = true
            allowContentAccess = true
            
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            // Together with useWideViewPort, this opens pages zoomed out to fit the screen width.
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            // Replaces the default WebView agent with a fixed mobile Chrome string, sent with
            // every request the WebView makes.
            userAgentString =
                "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is hidden at 100 and otherwise shows the current percentage.
                // onPageFinished hides it as well.
                if (newProgress >= 100) binding.pdfProgressBar.visibility = View.GONE
                else {
                    binding.pdfProgressBar.visibility = View.VISIBLE
                    binding.pdfProgressBar.progress = newProgress
                }
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean = false

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.pdfProgressBar.visibility = View.GONE
            }
        }

        activePdfUrl = currentRawUrl
        resolveAndLoadPdf(currentRawUrl)
    }

    private fun setupDownloadButton() {
        // Hide the button if it's already opened offline, or if it's already downloaded
        if (isOffline || downloadHelper.isDownloaded(fileId)) {
            binding.btnDownloadInApp.visibility = View.GONE
            return
        }

        binding.btnDownloadInApp.visibility = View.VISIBLE
        binding.btnDownloadInApp.text = "📥 Download in App"
        binding.btnDownloadInApp.setOnClickListener {
            downloadPdfToApp()
        }
    }

    private fun downloadPdfToApp() {
        // Prefers activePdfUrl, which after remote resolution is the resolved file URL carrying
        // auth parameters. It falls back to the raw extra.
        val urlToDownload = if (activePdfUrl.isNotEmpty()) activePdfUrl else currentRawUrl
        if (urlToDownload.isEmpty()) {
            Toast.makeText(this, "PDF URL not ready yet", Toast.LENGTH_SHORT).show()
            return
        }

        // Disabling the button stops a second download from starting while one is running. Only
        // the error path enables it again.
        binding.btnDownloadInApp.isEnabled = false
        binding.btnDownloadInApp.text = "Downloading..."

        downloadHelper.downloadFile(
            fileId = fileId,
            title = docTitle,
            type = "pdf",
            originalUrl = urlToDownload,
            onSuccess = { item ->
                runOnUiThread {
                    Toast.makeText(this, "Downloaded to App Downloads! 📥", Toast.LENGTH_SHORT).show()
                    binding.btnDownloadInApp.visibility = View.GONE
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.btnDownloadInApp.isEnabled = true
                    binding.btnDownloadInApp.text = "📥 Download in App"
                    Toast.makeText(this, "Download failed: $error", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
    private fun isPdfFile(file: File?): Boolean {
        // A missing file or one shorter than the 4-byte header is rejected without being opened.
        if (file == null || !file.exists() || file.length() < 4) return false
        return try {
            val header = ByteArray(4)
            val read = file.inputStream().use { it.read(header) }
            if (read < 4) return false
            // Compares the first four bytes, read as ASCII, against the PDF signature. Any read
            // exception counts as "not a PDF".
            String(header, Charsets.US_ASCII).startsWith("%PDF")
        } catch (e: Exception) {
            false
        }
    }

    fun appendAuthParams(url: String, studentId: Int, token: String): String {
        if (url.isEmpty()) return ""
        var finalUrl = url

        val separator = if (finalUrl.contains("?")) "&" else "?"
        if (studentId > 0 && !finalUrl.contains("student_id=")) {
            finalUrl += "${separator}student_id=$studentId&user_id=$studentId"
        }
        if (token.isNotEmpty() && !finalUrl.contains("token=")) {
            // Recomputed because the first append may have just added the "?".
            val separator2 = if (finalUrl.contains("?")) "&" else "?"
            finalUrl += "${separator2}token=$token"
        }
        return finalUrl
    }

    private fun resolveAndLoadPdf(rawUrl: String) {
        if (rawUrl.isEmpty()) {
            Toast.makeText(this, "PDF URL empty", Toast.LENGTH_SHORT).show()
            return
        }
        binding.pdfProgressBar.visibility = View.VISIBLE

        // ── OFFLINE/CACHED FILE CHECK ──────────────────────────────────
        // If the URL is a local path (file://, an absolute path or a path on device storage),
        // load it directly without going through the server.
        val localFile: File? = when {
            rawUrl.startsWith("file://") -> {
                val path = android.net.Uri.parse(rawUrl).path ?: ""
                File(path)
            }
            // Any absolute path, or any string containing "/storage/", is treated as a device
            // path. Everything else goes to the remote flow.
            rawUrl.startsWith("/") || rawUrl.contains("/storage/") -> File(rawUrl)
            else -> null
        }

        // A local-looking path that does not exist falls through to the remote flow below.
        if (localFile != null && localFile.exists()) {
            localPdfFile = localFile
            // Set activePdfUrl as a file:// URI for WebView access
            val fileUri = android.net.Uri.fromFile(localFile).toString()
            activePdfUrl = fileUri

            if (isPdfFile(localFile)) {
                binding.btnDownloadInApp.visibility = View.GONE

                // Render the PDF with pdf.js from base64 data; fall back to the file URI if it can't be read
                val base64 = try {
                    val bytes = localFile.readBytes()
                    android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
                } catch (e: Exception) {
                    ""
                }
                if (base64.isNotEmpty()) {
                        val html = """
                        <!DOCTYPE html>
                        <html>
                        <head>
                        <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=3.0, user-scalable=yes">
                        <style>
                            * { margin: 0; padding: 0; box-sizing: border-box; }
                            body, html { width: 100%; height: 100%; background: #525659; overflow: auto; }
                            #canvas-container { width: 100%; display: flex; flex-direction: column; align-items: center; padding: 10px 0; }
                            canvas { width: 96%; max-width: 800px; margin-bottom: 12px; box-shadow: 0 4px 12px rgba(0,0,0,0.3); background: #fff; }
                        </style>
                        <script src="https://cdnjs.cloudflare.com/ajax/libs/pdf.js/2.16.105/pdf.min.js"></script>
                        </head>
                        <body>
                        <div id="canvas-container"></div>
                        <script>
                            pdfjsLib.GlobalWorkerOptions.workerSrc = 'https://cdnjs.cloudflare.com/ajax/libs/pdf.js/2.16.105/pdf.worker.min.js';
                            var pdfData = atob('$base64');
                            var loadingTask = pdfjsLib.getDocument({data: pdfData});
                            loadingTask.promise.then(function(pdf) {
                                var container = document.getElementById('canvas-container');
                                for (var pageNum = 1; pageNum <= pdf.numPages; pageNum++) {
                                    (function(num) {
                                        pdf.getPage(num).then(function(page) {
                                            var viewport = page.getViewport({scale: 1.5});
                                            var canvas = document.createElement('canvas');
                                            var ctx = canvas.getContext('2d');
                                            canvas.height = viewport.height;
                                            canvas.width = viewport.width;
                                            container.appendChild(canvas);
                                            var renderContext = { canvasContext: ctx, viewport: viewport };
                                            page.render(renderContext);
                                        });
                                    })(pageNum);
                                }
                            });
                        </script>
                        </body>
                        </html>
                        """.trimIndent()
                        // An https base URL gives the generated page a web origin rather than a
                        // data origin, and it loads pdf.js from the network. The history URL is
                        // null.
                        binding.webView.loadDataWithBaseURL(
                            "https://lms-portal.example",
                            html,
                            "text/html",
                            "UTF-8",
                            null
                        )
                } else {
                    binding.webView.loadUrl(fileUri)
                }
            } else {
                // Fallback for invalid file
                Toast.makeText(this, "Invalid PDF file.", Toast.LENGTH_SHORT).show()
            }
            // Returning here keeps local files away from the session lookup and all network code.
            return
        }

        // ── REMOTE URL FLOW ────────────────────────────────────────────

        val session = SessionManager(this)
        val studentId = session.getUserId()
        // A null token is treated as empty, so neither a token parameter nor an Authorization
        // header is added.
        val authToken = session.getToken() ?: ""
        val finalRawUrl = appendAuthParams(rawUrl, studentId, authToken)
        // Same parameters but without the token. This copy is the only one handed to the external
        // viewer.
        val viewerRawUrl = appendAuthParams(rawUrl, studentId, "")

        activePdfUrl = finalRawUrl

        // Direct file URLs go to the Google Docs viewer immediately. The viewer is a third party, so
        // it gets the URL without the auth token and no Authorization header.
        if (!finalRawUrl.contains("get_note_file.php") && !finalRawUrl.contains("api/")) {
            val encoded = Uri.encode(viewerRawUrl)
            val googleViewer = "https://docs.google.com/gview?embedded=true&url=$encoded"
            binding.webView.loadUrl(googleViewer)
        }

        // Resolve the actual file URL from API endpoints in the background
        lifecycleScope.launch(Dispatchers.IO) {
            var targetPdfUrl = finalRawUrl
            var viewerPdfUrl = viewerRawUrl
            if (finalRawUrl.contains("get_note_file.php") || finalRawUrl.contains("api/")) {
                try {
                    val url = URL(finalRawUrl)
                    val conn = (url.openConnection() as HttpURLConnection).apply {
                        instanceFollowRedirects = true
                        // Connecting and reading each give up after 8 seconds. The exception is
                        // caught below.
                        connectTimeout = 8000
                        readTimeout = 8000
                        requestMethod = "GET"
                        if (authToken.isNotEmpty()) {
                            // The token travels as a Bearer header on this request, in addition to
                            // the query parameter.
                            setRequestProperty("Authorization", "Bearer $authToken")
                        }
                    }
                    conn.connect()
                    val code = conn.responseCode
                    if (code == HttpURLConnection.HTTP_OK) {
                        val resStr = conn.inputStream.bufferedReader().use { it.readText() }
                        // Only a body that looks like a JSON object is parsed. A non-200 status or
                        // any other body leaves the endpoint URL itself as the target.
                        if (resStr.trim().startsWith("{")) {
                            val json = JSONObject(resStr)
                            val resolved = json.optString("file_url", json.optString("pdf_url", json.optString("url", json.optString("pdf", ""))))
                            if (resolved.isNotEmpty()) {
                                // The resolved URL gets the same parameter rules as the raw one:
                                // tokened for download, tokenless for the viewer.
                                targetPdfUrl = appendAuthParams(resolved, studentId, authToken)
                                viewerPdfUrl = appendAuthParams(resolved, studentId, "")
                            }
                        }
                    }
                    conn.disconnect()
                } catch (e: Exception) {
                    // Keep the unresolved URL on failure
                }
            }

            withContext(Dispatchers.Main) {
                // From here on, downloads use the resolved, token-bearing URL.
                activePdfUrl = targetPdfUrl
                // Load the resolved URL, without the token, in the Google Docs viewer
                val secureFileViewer = "https://docs.google.com/gview?embedded=true&url=${Uri.encode(viewerPdfUrl)}"
                binding.webView.loadUrl(secureFileViewer)
            }
        }
    }
}
