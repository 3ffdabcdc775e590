/*
 * Binds any item type to a fixed row layout: the lines function turns each item into a list of
 * strings, and entry i goes into the i-th text view in title, text, date order. A null entry is
 * shown blank. Rows get a click listener only when onClick is supplied.
 */
package com.example.udaanlms

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Rows of a title and up to two lines under it (chapters, lectures, notifications, live classes), tappable when [onClick] is given. */
class RowAdapter<T>(
    private val items: List<T>,
    private val lines: (T) -> List<String?>,
    private val onClick: ((T) -> Unit)? = null
) : RecyclerView.Adapter<RowAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The order here is the order in which lines() entries are placed, so lines() may return
         * at most three entries.
         */
        val texts: List<TextView> = listOf(R.id.tvRowTitle, R.id.tvRowText, R.id.tvRowDate).map { view.findViewById(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        lines(item).forEachIndexed { i, text -> holder.texts[i].text = text.orEmpty() }
        // The listener captures the item bound at this position, so a tap reports that item.
        onClick?.let { click -> holder.itemView.setOnClickListener { click(item) } }
    }

    override fun getItemCount() = items.size
}
