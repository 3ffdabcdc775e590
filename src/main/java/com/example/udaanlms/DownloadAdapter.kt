/*
 * Shows one row per DownloadedItem with its title, a type label and a delete button. A row tap and
 * the delete button each call a callback from the caller, so opening and deleting are handled
 * outside the adapter, which holds no state of its own.
 */
package com.example.udaanlms

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.udaanlms.models.DownloadedItem

class DownloadAdapter(
    private val items: List<DownloadedItem>,
    private val onOpen: (DownloadedItem) -> Unit,
    private val onDelete: (DownloadedItem) -> Unit
) : RecyclerView.Adapter<DownloadAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvDownloadTitle)
        val tvType: TextView = view.findViewById(R.id.tvDownloadType)
        val btnDelete: Button = view.findViewById(R.id.btnDeleteDownload)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvTitle.text = item.title
        // Any type other than "pdf", including an empty one, is labelled as a video.
        holder.tvType.text = if (item.type == "pdf") "📄 PDF" else "🎬 Video"
        holder.itemView.setOnClickListener { onOpen(item) }
        // The delete button has its own listener, so tapping it calls onDelete and not the row's
        // onOpen.
        holder.btnDelete.setOnClickListener { onDelete(item) }
    }

    override fun getItemCount() = items.size
}
