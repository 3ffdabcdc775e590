/*
 * Shows a course's subjects as tappable grid cards. Each card gets a pastel colour pair chosen by
 * its position, and either a remote icon loaded with Glide or a fallback emoji picked from
 * keywords in the subject name. The adapter keeps a reference to the list it is given and reads it
 * on every bind. Changes the caller makes to that list appear only after the caller notifies the
 * adapter. Taps go back to the caller through the click lambda.
 */
package com.example.udaanlms

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.udaanlms.models.Subject

/**
 * Reads `subjects` by position on each bind and count, so the list must not change without a
 * matching notify call.
 */
class SubjectGridAdapter(
    private val subjects: List<Subject>,
    private val onSubjectClick: (Subject) -> Unit
) : RecyclerView.Adapter<SubjectGridAdapter.ViewHolder>() {

    // Pastel color palette (icon background tint, icon tint)
    private val pastelColors = listOf(
        Pair("#EEF2FF", "#4F46E5"), // Indigo
        Pair("#ECFDF5", "#059669"), // Emerald
        Pair("#FEF3C7", "#D97706"), // Amber
        Pair("#FFF1F2", "#E11D48"), // Rose
        Pair("#F0F9FF", "#0284C7"), // Sky
        Pair("#F5F3FF", "#7C3AED")  // Violet
    )

    /**
     * Looks up the row's views once, when the row is inflated, so binding does no `findViewById`
     * work.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardSubject: CardView = view.findViewById(R.id.cardSubject)
        val iconContainer: FrameLayout = view.findViewById(R.id.iconContainer)
        val imgIcon: ImageView = view.findViewById(R.id.imgSubjectIcon)
        val tvEmoji: TextView = view.findViewById(R.id.tvSubjectEmoji)
        val tvName: TextView = view.findViewById(R.id.tvSubjectName)
        val tvSubtitle: TextView = view.findViewById(R.id.tvSubjectSubtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subject_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subject = subjects[position]
        holder.tvName.text = subject.name

        // 1. Get Palette Colors
        val colorPair = pastelColors[position % pastelColors.size]
        // The pair comes from `position % 6`, so colour follows the grid slot, not the subject.
        // For example, position 7 uses index 1, the emerald pair.
        val bgTint = Color.parseColor(colorPair.first)
        val iconTint = Color.parseColor(colorPair.second)

        // 2. Style Container
        holder.cardSubject.setCardBackgroundColor(Color.WHITE)
        // The tint only colours the icon container's existing background, and the card is reset to
        // white on every bind.
        holder.iconContainer.backgroundTintList = ColorStateList.valueOf(bgTint)

        // 3. Assign Emoji based on Subject Name
        val emojiText = when {
            // The first match wins, so order matters. "Biochemistry" lowercases to "biochemistry",
            // which contains "chemis", and gets 🧪 before the "bio" check is reached.
            subject.name.lowercase().contains("physic") -> "⚛️"
            subject.name.lowercase().contains("chemis") -> "🧪"
            subject.name.lowercase().contains("math") -> "📐"
            subject.name.lowercase().contains("bio") -> "🧬"
            subject.name.lowercase().contains("eng") -> "📖"
            subject.name.lowercase().contains("hindi") -> "✍️"
            subject.name.lowercase().contains("comp") -> "🖥️"
            else -> "📚"
        }

        // 4. Display Image or Emoji Fallback
        if (!subject.icon.isNullOrEmpty()) {
            // Both visibilities are set on every bind because rows are recycled. Without this, a
            // row last used for an emoji card would keep showing the emoji.
            holder.imgIcon.visibility = View.VISIBLE
            holder.tvEmoji.visibility = View.GONE
            // The colour filter recolours the loaded icon with the darker colour of the same pair.
            holder.imgIcon.setColorFilter(iconTint)

            // The load is tied to the row's context. The system agenda drawable shows until the
            // image arrives.
            Glide.with(holder.itemView.context)
                .load(subject.icon)
                .placeholder(android.R.drawable.ic_menu_agenda)
                .into(holder.imgIcon)
        } else {
            holder.imgIcon.visibility = View.GONE
            holder.tvEmoji.visibility = View.VISIBLE
            // `emojiText` is computed on every bind but used only on this branch.
            holder.tvEmoji.text = emojiText
        }

        // 5. Click Listener
        holder.itemView.setOnClickListener {
            // The listener is replaced on each bind, so a recycled row reports its current
            // subject.
            onSubjectClick(subject)
        }
    }

    override fun getItemCount(): Int = subjects.size
}
