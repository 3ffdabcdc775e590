/*
 * Shows a notes store with Explore and My Notes tabs. Each tab change fetches the student's notes
 * again, and onResume fetches too, so notes unlocked elsewhere show on return. A note is open if
 * the session's unlocked list holds it or the note's own flags say so. An open note opens its PDF
 * in WebViewActivity, a free one is claimed through buyFreeNote and then opened, and a paid one
 * goes to PaymentActivity. File URLs are resolved against the URL of the last successful list
 * request, so openNote does nothing until a list has loaded.
 */
package com.example.udaanlms

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.udaanlms.api.ApiClient
import com.example.udaanlms.databinding.ActivityNotesStoreBinding
import com.example.udaanlms.models.Note
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

/** Marks [selected] as the current tab of a store and [other] as not. */
fun selectTab(selected: TextView, other: TextView) {
    // The selected tab gets a blue fill with white text, and the other goes transparent with dark
    // text.
    selected.setBackgroundColor(Color.parseColor("#0D6EFD"))
    selected.setTextColor(Color.WHITE)
    other.setBackgroundColor(Color.TRANSPARENT)
    other.setTextColor(Color.parseColor("#1F2937"))
}

/** Notes store: Explore and My Notes; reads an open note, gets a free one, buys a paid one. */
class NotesStoreActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNotesStoreBinding
    private lateinit var session: SessionManager
    private val notes = mutableListOf<Note>()
    /**
     * Read by fetchNotes when it starts a request and again when the reply arrives.
     */
    private var isMyNotes = false
    /**
     * Stays null until the first successful fetch, and openNote depends on it.
     */
    private var apiUrl: HttpUrl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityNotesStoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        binding.btnBack.setOnClickListener { finish() }
        binding.tabExplore.setOnClickListener { showTab(false) }
        binding.tabMyNotes.setOnClickListener { showTab(true) }
        binding.rvNotes.layoutManager = LinearLayoutManager(this)
        // Method references let the adapter ask isOpen afresh each time a row is bound.
        binding.rvNotes.adapter = NoteAdapter(notes, ::isOpen, ::onNoteClick)
        // Explore is highlighted first; the first fetch comes from onResume, not from here.
        selectTab(binding.tabExplore, binding.tabMyNotes)
    }

    override fun onResume() {
        super.onResume()
        fetchNotes()
    }

    private fun showTab(myNotes: Boolean) {
        isMyNotes = myNotes
        if (myNotes) selectTab(binding.tabMyNotes, binding.tabExplore) else selectTab(binding.tabExplore, binding.tabMyNotes)
        fetchNotes()
    }

    private fun isOpen(note: Note) =
        note.id in session.getUnlockedNotes() || note.isPurchasedOrUnlocked() || note.can_open

    private fun fetchNotes() {
        val studentId = session.getUserId()
        // The tab is captured before the request so that a late reply can be checked against the
        // current tab.
        val myNotes = isMyNotes
        lifecycleScope.launch(Dispatchers.IO) {
            val response = try {
                if (myNotes) ApiClient.apiService.getMyNotes(studentId) else ApiClient.apiService.getNotes(studentId)
            } catch (e: Exception) { null }
            withContext(Dispatchers.Main) {
                // A reply for a tab the user has left is dropped; for example, an Explore reply
                // that arrives after switching to My Notes.
                if (myNotes != isMyNotes) return@withContext
                // Cleared even on failure, so a failed load shows the empty state.
                notes.clear()
                if (response?.isSuccessful == true && response.body()?.status == "success") {
                    // Note files are served next to the list endpoint, so its URL gives the API base.
                    apiUrl = response.raw().request.url
                    notes.addAll(response.body()?.data.orEmpty())
                } else {
                    Toast.makeText(this@NotesStoreActivity, "Could not load notes", Toast.LENGTH_SHORT).show()
                }
                binding.rvNotes.adapter?.notifyDataSetChanged()
                binding.tvEmptySubtitle.text = if (myNotes) "Notes you get will show here" else "New notes will show here"
                binding.emptyState.visibility = if (notes.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun onNoteClick(note: Note) {
        when {
            isOpen(note) -> openNote(note)
            note.priceValue <= 0.0 -> getFreeNote(note)
            else -> startActivity(Intent(this, PaymentActivity::class.java).apply {
                putExtra("NOTE_ID", note.id)
                putExtra("COURSE_TITLE", note.title)
                // The note's price is passed as its Double priceValue.
                putExtra("COURSE_PRICE", note.priceValue)
            })
        }
    }

    private fun getFreeNote(note: Note) {
        val body = mapOf<String, Any>("student_id" to session.getUserId(), "note_id" to note.id)
        lifecycleScope.launch(Dispatchers.IO) {
            val response = try { ApiClient.apiService.buyFreeNote(body) } catch (e: Exception) { null }
            withContext(Dispatchers.Main) {
                if (response?.isSuccessful == true && response.body()?.status == "success") {
                    // Saved locally so that isOpen reports the note as open at once, before the
                    // next fetch.
                    session.saveUnlockedNote(note.id)
                    openNote(note)
                } else {
                    Toast.makeText(this@NotesStoreActivity, "Could not get this note", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun openNote(note: Note) {
        val url = apiUrl?.resolve("get_note_file.php?note_id=${note.id}") ?: return
        startActivity(Intent(this, WebViewActivity::class.java).apply {
            putExtra("PDF_URL", url.toString())
            putExtra("TITLE", note.title)
            putExtra("NOTE_ID", note.id)
        })
    }
}
