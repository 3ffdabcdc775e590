// Part of the stand-in for the app's PHP backend (see BackendServer.kt): the notes, paid-test and test-history endpoints.
package com.example.udaanlms.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class Note(
    val id: Int, val title: String, val description: String, val thumbnail: String, val price: Double, val type: String, val file: String,
)
class PaidTest(val id: Int, val title: String, val thumbnail: String, val type: String, val price: Double, val durationMinutes: Int)
class Question(
    val id: Int, val testId: Int, val question: String,
    val optionA: String, val optionB: String, val optionC: String, val optionD: String, val answer: String,
)
class Attempt(
    val id: Int, val studentId: Int, val testId: Int, val testTitle: String, val score: Int,
    val totalQuestions: Int, val attemptedAt: String,
)

private fun BackendServer.note(n: Note, s: Int) =
    owns(s, "note", n.id).let { tree(n, "is_purchased" to it, "can_open" to it).apply { remove("file") } }
private fun BackendServer.canTake(t: PaidTest, s: Int) = t.price <= 0 || owns(s, "test", t.id)
private fun BackendServer.test(t: PaidTest, s: Int) =
    tree(t, "total_questions" to data.questions.count { it.testId == t.id }, "can_open" to canTake(t, s))

internal fun BackendServer.storeRoutes() = mapOf<String, Handler>(
    "get_notes.php" to { r -> list(data.notes.map { note(it, student(r)) }) },
    "get_my_notes.php" to { r -> student(r).let { s -> list(data.notes.filter { owns(s, "note", it.id) }.map { note(it, s) }) } },
    "buy_free_note.php" to { r ->
        val s = student(r)
        val n = data.notes.find { it.id == r.int("note_id") }
        when {
            s == 0 -> err(401, "Please login first")
            n == null -> err(404, "Note not found")
            n.price > 0 -> err(403, "This note must be purchased")
            else -> { own(s, "note", n.id); list(listOf(note(n, s)), "Note unlocked") }
        }
    },
    "get_note_file.php" to { r ->
        val n = data.notes.find { it.id == r.int("note_id") }
        when {
            n == null -> err(404, "Note not found")
            !owns(student(r), "note", n.id) -> err(403, "This note is locked")
            else -> ok("file_url" to fileUrl(n.file))
        }
    },
    "get_paid_tests.php" to { r -> list(data.tests.map { test(it, student(r)) }) },
    "get_my_tests.php" to { r -> student(r).let { s -> list(data.tests.filter { owns(s, "test", it.id) }.map { test(it, s) }) } },
    "get_paid_test_questions.php" to { r ->
        openTest(r) { t, _ ->
            ok("questions" to data.questions.filter { it.testId == t.id }.map { tree(it).apply { remove("answer"); remove("test_id") } })
        }
    },
    "submit_paid_test.php" to { r -> openTest(r) { t, s -> if (s == 0) err(401, "Please login first") else grade(r, t, s) } },
    "get_test_history.php" to { r -> student(r).let { s -> list(attempts.filter { it.studentId == s }.reversed()) } },
)

private fun BackendServer.openTest(r: Req, then: (PaidTest, Int) -> Res): Res {
    val t = data.tests.find { it.id == r.int("test_id") } ?: return err(404, "Test not found")
    return student(r).let { s -> if (canTake(t, s)) then(t, s) else err(403, "Buy this test first") }
}

private fun BackendServer.grade(r: Req, t: PaidTest, s: Int): Res {
    val answers = r.params["answers"]?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }
        ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    val questions = data.questions.filter { it.testId == t.id }
    val score = questions.count { q ->
        answers[q.id.toString()]?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.lowercase()?.removePrefix("option_") == q.answer
    }
    attempts += Attempt(attempts.size + 1, s, t.id, t.title, score, questions.size, now())
    return ok("message" to "Test submitted", "score" to score, "total" to questions.size)
}
