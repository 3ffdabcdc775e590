package com.example.udaanlms

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Rows of one title each (chapters, lectures); holds the caller's list. */
class TitleRowAdapter<T>(
    private val items: List<T>,
    private val title: (T) -> String,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<TitleRowAdapter.ViewHolder>() {

    class ViewHolder(val tvTitle: TextView) : RecyclerView.ViewHolder(tvTitle)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_title_row, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvTitle.text = title(item)
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
