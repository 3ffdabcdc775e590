/*
 * Shows courses as RecyclerView rows with a thumbnail, title and price label, and passes the
 * tapped course to a callback supplied by the caller. updateList swaps in a whole new list and
 * redraws every row.
 */
package com.example.udaanlms

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.udaanlms.models.Course

class SearchAdapter(
    private var list: List<Course>,
    private val onItemClick: (Course) -> Unit
) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    fun updateList(newList: List<Course>) {
        list = newList
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgThumb: ImageView = view.findViewById(R.id.imgSearchThumb)
        val tvTitle: TextView = view.findViewById(R.id.tvSearchTitle)
        val tvPrice: TextView = view.findViewById(R.id.tvSearchPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course_search, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = list[position]

        holder.tvTitle.text = course.title

        // A price of zero or below shows the free label; otherwise the value is truncated, not
        // rounded, so 499.9 displays as ₹499.
        holder.tvPrice.text = if (course.getPriceValue() <= 0.0) {
            "FREE 🎉"
        } else {
            "₹${course.getPriceValue().toInt()}"
        }

        // The logo drawable shows while the thumbnail loads.
        Glide.with(holder.itemView.context)
            .load(course.thumbnail)
            .placeholder(R.drawable.logo)
            .into(holder.imgThumb)

        // The listener is set again on each bind, so a recycled row reports its current course
        // rather than an earlier one.
        holder.itemView.setOnClickListener {
            onItemClick(course)
        }
    }

    override fun getItemCount(): Int = list.size
}
