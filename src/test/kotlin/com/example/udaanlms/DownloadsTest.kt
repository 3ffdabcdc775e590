/*
 * Follows one owned note from its online viewer through an in-app download, the downloads list,
 * offline reading and deletion. The second test student owns note 2, so the note-file endpoint
 * resolves to a file the viewer can load. The downloads screen is read as a single row, and its
 * open intent is replayed into a new viewer to check the offline path.
 */
package com.example.udaanlms

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DownloadsTest : AppTest() {
    @Test
    fun pdfResolvedDownloadedListedOpenedOfflineAndDeleted() {
        login("ravi@example.com", "ravi123")
        val viewer = start<WebViewActivity>(Intent()
            .putExtra("PDF_URL", System.getProperty("lms.api.url") + "get_note_file.php?note_id=2")
            .putExtra("TITLE", "Physics Short Notes").putExtra("NOTE_ID", 2))
        val web = shadowOf(viewer.findViewById<WebView>(R.id.webView))
        // The resolved file path appears URL-encoded inside the loaded address; the next checks
        // require that neither that URL nor extra headers carry the session token.
        waitFor("resolved file") { web.lastLoadedUrl.orEmpty().contains("files%2Fnote2.pdf") }
        assertFalse(web.lastLoadedUrl.contains("token"))
        assertTrue(web.lastAdditionalHttpHeaders.isNullOrEmpty())
        viewer.findViewById<View>(R.id.btnDownloadInApp).performClick()
        waitToast("Downloaded to App Downloads! 📥")

        val downloads = start<DownloadsActivity>()
        val list = downloads.findViewById<RecyclerView>(R.id.rvDownloads)
        val row = rows(list).single()
        assertTrue(texts(row).contains("Physics Short Notes"))
        row.performClick()
        val open = started(downloads)
        assertTrue(open.getBooleanExtra("IS_OFFLINE", false))
        val path = open.getStringExtra("PDF_URL")!!
        val offline = start<WebViewActivity>(open)
        // Offline, the viewer builds its page from data rather than a URL, embedding the saved
        // file for atob inside the page itself.
        val page = shadowOf(offline.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("atob('JVBERi"))
        assertEquals(View.GONE, offline.findViewById<View>(R.id.btnDownloadInApp).visibility)

        row.findViewById<View>(R.id.btnDeleteDownload).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("empty state") { downloads.findViewById<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertFalse(File(path).exists())
    }
}
