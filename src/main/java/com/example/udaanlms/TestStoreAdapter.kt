/*
 * Shows a list of PaidTest items as cards in a RecyclerView, loading each thumbnail with Glide and
 * filling in the title, question count and duration. For each row, onBindViewHolder decides
 * whether the test is unlocked and styles the price label and button to match. Taps on the button
 * or anywhere on the card are passed to the caller's onClick. isMyTests is called on every bind,
 * so rows that are bound again pick up its current answer.
 */
package com.example.udaanlms

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.udaanlms.models.PaidTest

class TestStoreAdapter(
    private val tests: List<PaidTest>,
    private val isMyTests: () -> Boolean, // Hum function pe pucheinge ke hum My Tests me hain ya nahi
    private val onClick: (PaidTest) -> Unit
) : RecyclerView.Adapter<TestStoreAdapter.ViewHolder>() {

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgThumb: ImageView = view.findViewById(R.id.imgTestThumb)
        val tvTitle: TextView = view.findViewById(R.id.tvTestTitle)
        val tvInfo: TextView = view.findViewById(R.id.tvTestInfo)
        val tvPrice: TextView = view.findViewById(R.id.tvTestPrice)
        val btnStart: Button = view.findViewById(R.id.btnStartTest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_paid_test, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val test = tests[position]
        // 1. Glide se Banner Image Laayi
        Glide.with(holder.itemView.context)
            .load(test.thumbnail)
            .placeholder(android.R.drawable.ic_menu_gallery)
            .into(holder.imgThumb)
        // Title & Info
        holder.tvTitle.text = test.title
        // For example, 50 questions and 90 minutes shows "50 Qs • 90 min".
        holder.tvInfo.text = "${test.totalQuestionsInt} Qs • ${test.durationMinutesInt} min"

        // 2. 🌀 MAGIC LOGIC: Kya Test Khula Hua Hai?
        val priceVal = test.priceValue

        // Any one condition is enough to unlock the test. A price of 0 unlocks it even if its type
        // is not "free". A "paid" test priced 199.0 with can_open false stays locked unless
        // isMyTests() is true.
        val isUnlocked = isMyTests() || test.type == "free" || priceVal <= 0.0 || test.can_open

        // Both branches set the text and colour of the price label and the button, because a
        // recycled holder still shows the previous row's state.
        if (isUnlocked) {
            // 🔓 UNLOCKED UI
            holder.tvPrice.text = "UNLOCKED"
            holder.tvPrice.setTextColor(Color.parseColor("#10B981"))
            holder.btnStart.text = "Start Test 📝"
            holder.btnStart.setBackgroundColor(Color.parseColor("#28a745"))
        } else {
            // 🔒 LOCKED UI (Dikhao Price)
            holder.tvPrice.text = "₹${priceVal.toInt()}"
            holder.tvPrice.setTextColor(Color.parseColor("#0D6EFD"))
            holder.btnStart.text = "Buy ₹${priceVal.toInt()}"
            holder.btnStart.setBackgroundColor(Color.parseColor("#0D6EFD"))
        }

        // Click tracking
        holder.btnStart.setOnClickListener { onClick(test) }
        // The button and the whole card send the same test to the callback.
        holder.itemView.setOnClickListener { onClick(test) }
    }

    override fun getItemCount() = tests.size
}
