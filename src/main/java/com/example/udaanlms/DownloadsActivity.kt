/*
 * Lists the items returned by DownloadManagerHelper, opens the chosen one in either a PDF web view
 * or the video player, and deletes an item after the user confirms. loadDownloads clears and
 * refills the list that was given to DownloadAdapter, notifies the adapter, and then switches
 * between the empty state and the list. A confirmed delete asks the helper to remove the item and
 * then reloads everything, rather than editing the list in place.
 */
package com.example.udaanlms

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.udaanlms.databinding.ActivityDownloadsBinding
import com.example.udaanlms.models.DownloadedItem

import java.io.File

class DownloadsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDownloadsBinding
    private lateinit var downloadHelper: DownloadManagerHelper
    private lateinit var adapter: DownloadAdapter
    private val downloadList = ArrayList<DownloadedItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable screenshot/screen recording protection
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        binding = ActivityDownloadsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        downloadHelper = DownloadManagerHelper(this)

        binding.btnBack.setOnClickListener { finish() }

        adapter = DownloadAdapter(
            downloadList,
            onOpen = { item -> openDownloadedFile(item) },
            onDelete = { item -> confirmDelete(item) }
        )

        binding.rvDownloads.layoutManager = LinearLayoutManager(this)
        binding.rvDownloads.adapter = adapter

        // This must run after the adapter is assigned, because loadDownloads calls
        // notifyDataSetChanged on the lateinit adapter.
        loadDownloads()
    }

    private fun loadDownloads() {
        downloadList.clear()
        downloadList.addAll(downloadHelper.getDownloadedItems())
        adapter.notifyDataSetChanged()

        // The visibility check runs after every reload, so deleting the last item switches the
        // screen to the empty state.
        if (downloadList.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            binding.rvDownloads.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.rvDownloads.visibility = View.VISIBLE
        }
    }

    private fun openDownloadedFile(item: DownloadedItem) {
        // Use the local file when it exists, otherwise fall back to the remote URL
        if (item.type == "pdf") {
            val intent = Intent(this, WebViewActivity::class.java)
            // The local path is used only when it is non-empty and the file exists on disk.
            // Otherwise the remote fileUrl is sent, and IS_OFFLINE is still true.
            val fileUrl = if (item.localFilePath.isNotEmpty() && File(item.localFilePath).exists()) {
                item.localFilePath
            } else {
                item.fileUrl
            }
            intent.putExtra("PDF_URL", fileUrl)
            intent.putExtra("TITLE", item.title)
            intent.putExtra("IS_OFFLINE", true)
            startActivity(intent)
        } else {
            // For video, pass the path to the player
            val intent = Intent(this, CoursePlayerActivity::class.java).apply {
                // The same local-or-remote choice applies here, and every type other than "pdf"
                // goes to the player.
                val fileUrl = if (item.localFilePath.isNotEmpty() && File(item.localFilePath).exists()) {
                    item.localFilePath
                } else {
                    item.fileUrl
                }
                putExtra("LECTURE_URL", fileUrl)
                putExtra("LECTURE_TITLE", item.title)
                putExtra("IS_OFFLINE", true)
            }
            startActivity(intent)
        }
    }

    private fun confirmDelete(item: DownloadedItem) {
        AlertDialog.Builder(this)
            .setTitle("Delete Download?")
            .setMessage("Are you sure you want to delete '${item.title}' from your downloads?")
            .setPositiveButton("Delete") { _, _ ->
                downloadHelper.removeDownload(item.id)
                Toast.makeText(this, "Deleted successfully", Toast.LENGTH_SHORT).show()
                // The list is rebuilt from the helper, so the screen shows whatever the helper
                // reports after the removal.
                loadDownloads()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
