package com.example.udaanlms

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CategoryChipAdapter(
    private val categories: List<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<CategoryChipAdapter.ViewHolder>() {

    private var selected = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvChip: TextView = view.findViewById(R.id.tvChip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category_chip, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        val isSelected = position == selected
        holder.tvChip.text = category
        holder.tvChip.setBackgroundColor(Color.parseColor(if (isSelected) "#0D6EFD" else "#E5E7EB"))
        holder.tvChip.setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#1F2937"))
        holder.itemView.setOnClickListener {
            val previous = selected
            selected = position
            notifyItemChanged(previous)
            notifyItemChanged(selected)
            onClick(category)
        }
    }

    override fun getItemCount() = categories.size
}
