/*
 * Downloads a URL on a new thread into the app's private downloads folder, then records the file
 * in a JSON list in LMS_DOWNLOADS. getDownloadedItems reads that list, isDownloaded also checks
 * that the file is on disk, and removeDownload deletes both the file and its entry. onSuccess and
 * onError run on the worker thread.
 */
package com.example.udaanlms

import android.content.Context
import com.example.udaanlms.models.DownloadedItem
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

class DownloadManagerHelper(private val context: Context) {

    private val prefs = context.getSharedPreferences("LMS_DOWNLOADS", Context.MODE_PRIVATE)

    fun downloadFile(
        fileId: String,
        title: String,
        type: String,
        originalUrl: String,
        onSuccess: (DownloadedItem) -> Unit,
        onError: (String) -> Unit
    ) {
        Thread {
            try {
                val dir = File(context.filesDir, "downloads").apply { mkdirs() }
                // Characters outside letters, digits, "_" and "-" become "_": "lecture_12" as
                // video becomes "lecture_12.mp4", and "note 5/a" as pdf becomes "note_5_a.pdf".
                val file = File(dir, fileId.replace(Regex("[^A-Za-z0-9_-]"), "_") + if (type == "pdf") ".pdf" else ".mp4")
                OkHttpClient().newCall(Request.Builder().url(originalUrl).build()).execute().use { response ->
                    val body = response.body
                    // A non-2xx reply or a missing body becomes an IOException carrying the status
                    // code, which reaches onError.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                    body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                }
                val item = DownloadedItem(fileId, title, type, originalUrl, file.absolutePath)
                // Replacing by id keeps one entry per fileId, and downloading again writes over
                // the same file name.
                saveItems(getDownloadedItems().filter { it.id != fileId } + item)
                onSuccess(item)
            } catch (e: Exception) {
                // Exceptions without a message report a generic text.
                onError(e.message ?: "Download failed")
            }
        }.start()
    }

    fun getDownloadedItems(): List<DownloadedItem> = try {
        // Nothing stored gives null from Gson, which becomes an empty list.
        Gson().fromJson(prefs.getString(KEY, null), Array<DownloadedItem>::class.java)?.toList().orEmpty()
    } catch (e: Exception) {
        emptyList()
    }

    fun isDownloaded(fileId: String): Boolean =
        getDownloadedItems().any { it.id == fileId && File(it.localFilePath).exists() }

    fun removeDownload(id: String) {
        val items = getDownloadedItems()
        // The files are deleted first, then the list is saved without their entries.
        items.filter { it.id == id }.forEach { File(it.localFilePath).delete() }
        saveItems(items.filter { it.id != id })
    }

    private fun saveItems(items: List<DownloadedItem>) {
        prefs.edit().putString(KEY, Gson().toJson(items)).apply()
    }

    companion object {
        private const val KEY = "DOWNLOADED_ITEMS"
    }
}
