/*
 * Each row depends on two caller hooks: isOpen decides whether the note counts as unlocked, and
 * onClick handles the tap, so the caller decides what the button does. The price label and its
 * color come from Note.priceValue.
 */
package com.example.udaanlms

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.udaanlms.models.Note

/** One row per Note: title, price or UNLOCKED, and a button to read, get or buy it. */
class NoteAdapter(
    private val notes: List<Note>,
    private val isOpen: (Note) -> Boolean,
    private val onClick: (Note) -> Unit
) : RecyclerView.Adapter<NoteAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvNoteTitle)
        val tvPrice: TextView = view.findViewById(R.id.tvNotePrice)
        val btnNote: Button = view.findViewById(R.id.btnNote)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_note, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val note = notes[position]
        // Order matters: an open note shows UNLOCKED even if it has a price, and only closed notes
        // fall through to price. For example, 149.99 becomes "₹149" and "Buy ₹149", while 0 or
        // less gives FREE.
        val (label, color, action) = when {
            isOpen(note) -> Triple("UNLOCKED", "#10B981", "Read 📖")
            note.priceValue <= 0.0 -> Triple("FREE", "#10B981", "Get Free")
            else -> "₹${note.priceValue.toInt()}".let { Triple(it, "#0D6EFD", "Buy $it") }
        }
        holder.tvTitle.text = note.title
        holder.tvPrice.text = label
        // Green for unlocked or free notes, blue for paid ones.
        holder.tvPrice.setTextColor(Color.parseColor(color))
        holder.btnNote.text = action
        holder.btnNote.setOnClickListener { onClick(note) }
        // The button and the whole row call the same callback.
        holder.itemView.setOnClickListener { onClick(note) }
    }

    override fun getItemCount() = notes.size
}
