/*
 * Shows one row per past test attempt with its title, a score line and the attempt time. Missing
 * values get fallbacks so no row shows "null".
 */
package com.example.udaanlms

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.udaanlms.models.TestHistory

class TestHistoryAdapter(private val history: List<TestHistory>) : RecyclerView.Adapter<TestHistoryAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvHistoryTitle)
        val tvScore: TextView = view.findViewById(R.id.tvHistoryScore)
        val tvDate: TextView = view.findViewById(R.id.tvHistoryDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = history[position]
        // An attempt without a title is labelled "Test".
        holder.tvTitle.text = item.test_title ?: "Test"
        // Each missing part becomes "0" on its own, so score 7 with no total shows "7/0".
        holder.tvScore.text = "${item.score ?: "0"}/${item.total_questions ?: "0"}"
        // A missing attempt time is shown blank.
        holder.tvDate.text = item.attempted_at.orEmpty()
    }

    override fun getItemCount() = history.size
}
