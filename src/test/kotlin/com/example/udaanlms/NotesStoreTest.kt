/*
 * Tests the notes store for student 1: getting a free note, sending a paid note to payment, and
 * the empty my-notes tab. openStore logs in and keeps an ActivityController so that a test can
 * pause and resume the store. list looks up the recycler through the current activity on each
 * access. tap clicks one row's note button and returns the intent it starts.
 */
package com.example.udaanlms

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class NotesStoreTest : AppTest() {
    private lateinit var store: ActivityController<NotesStoreActivity>
    private val list get() = store.get().findViewById<RecyclerView>(R.id.rvNotes)

    @Before
    fun openStore() {
        login("asha@example.com", "asha123")
        store = Robolectric.buildActivity(NotesStoreActivity::class.java).setup()
        // The store lists three notes, and every test starts only after they have loaded.
        waitFor("notes") { list.adapter!!.itemCount == 3 }
    }

    private fun tap(row: Int): Intent = rows(list)[row].findViewById<View>(R.id.btnNote).performClick().let { started(store.get()) }

    @Test
    fun freeNoteIsGotOpenedAndListedUnderMyNotes() {
        assertEquals(listOf("Algebra Formula Sheet", "FREE", "Get Free"), texts(rows(list)[0]))
        assertEquals(listOf("Physics Short Notes", "₹99", "Buy ₹99"), texts(rows(list)[1]))
        val open = tap(0)
        assertEquals(1, open.getIntExtra("NOTE_ID", 0))
        val viewer = start<WebViewActivity>(open)
        // The viewer resolves note 1 to its file address asynchronously.
        waitFor("note file") { viewer.activePdfUrl.contains("/files/note1.pdf") }

        store.get().findViewById<View>(R.id.tabMyNotes).performClick()
        waitFor("my notes") { list.adapter!!.itemCount == 1 }
        // After the free note is got, the my-notes tab shows it alone, marked unlocked with a read
        // action.
        assertEquals(listOf("Algebra Formula Sheet", "UNLOCKED", "Read 📖"), texts(rows(list)[0]))
    }

    @Test
    fun paidNoteOpensPaymentAndStaysLocked() {
        val pay = tap(1)
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        assertEquals(2, pay.getIntExtra("NOTE_ID", 0))
        // Returning from payment without paying reloads the store; the note must still offer
        // purchase and the server must still refuse its file to student 1.
        store.pause().resume()
        waitFor("reloaded notes") { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Physics Short Notes", "₹99", "Buy ₹99"), texts(rows(list)[1]))
        assertTrue(call("get_note_file.php?note_id=2&student_id=1").contains("This note is locked"))
    }

    @Test
    fun emptyMyNotesSaysSo() {
        store.get().findViewById<View>(R.id.tabMyNotes).performClick()
        val empty = store.get().findViewById<View>(R.id.emptyState)
        waitFor("empty state") { empty.visibility == View.VISIBLE }
        assertEquals(listOf("No notes yet", "Notes you get will show here"), texts(empty))
    }
}
