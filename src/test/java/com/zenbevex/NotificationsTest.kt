/*
 * Opens the notification list from Home's bell and checks its text, colours, dates, paging and
 * empty state. Each message is a sentence built for its type. It carries a ForegroundColorSpan,
 * black for an unread notification and grey for a read one. The list loads 30 rows per page, and a
 * page that fails while offline is requested again on a later scroll.
 */
package com.zenbevex

import android.app.Activity
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {
    /** Home -> the notification bell. */
    private fun notifications(username: String, password: String): Activity {
        val home = logIn(username, password)
        home.findViewById<View>(R.id.notificationsFL).performClick()
        return started(home)
    }

    /**
     * Keeps the text as a CharSequence rather than a String, so its spans survive for colour to
     * read.
     */
    private fun message(list: RecyclerView, pos: Int) = row(list, pos).findViewById<TextView>(R.id.textViewMessage).text

    /**
     * Reads only the first colour span, so the whole message is taken to carry one colour.
     */
    private fun colour(text: CharSequence) = (text as Spanned).getSpans(0, text.length, ForegroundColorSpan::class.java)[0].foregroundColor

    @Test
    fun eachTypeHasItsSentenceReadOnesAreGreyAndTheNextPageLoadsByOffset() {
        val screen = notifications("student", "student123")
        val list = screen.findViewById<RecyclerView>(R.id.notificationRecyclerView)
        waitFor("the first page") { list.adapter?.itemCount == 30 }
        // Eight rows cover each type's sentence, with titles and subjects shown in capitals.
        assertEquals(listOf(
            "New video INTRODUCTION TO REAL NUMBERS uploaded for MATHEMATICS",
            "New Study Material REAL NUMBERS NOTES published for MATHEMATICS",
            "Exam MATHS WEEKLY TEST 1 published for MATHEMATICS",
            "New Audio Class NUMBER SYSTEMS EXPLAINED published for MATHEMATICS",
            "Your question for video INTRODUCTION TO REAL NUMBERS of MATHEMATICS answered",
            "New video REFLECTION OF LIGHT uploaded for PHYSICS",
            "New Study Material LIGHT NOTES published for PHYSICS",
            "New Audio Class LIGHT AND REFLECTION published for PHYSICS"), (0..7).map { message(list, it).toString() })
        // Row 0 is unread and black, and row 6 is read and grey.
        assertEquals(Color.BLACK, colour(message(list, 0)))
        assertEquals(Color.GRAY, colour(message(list, 6)))
        assertEquals("20 Mar 2025", row(list, 0).findViewById<TextView>(R.id.tvTime).text.toString())

        // Reaching row 29 while offline requests the second page, which fails, so the list stays
        // at 30.
        offline { row(list, 29) }
        assertEquals(30, list.adapter?.itemCount)
        // The failed page is asked for again on the next scroll.
        waitFor("the next page") { row(list, 0); row(list, 29); list.adapter?.itemCount == 36 }
        // The second page brings six more rows, 36 in all, each with its own date.
        assertEquals("19 Feb 2025", row(list, 35).findViewById<TextView>(R.id.tvTime).text.toString())
    }

    @Test
    fun noNotificationsShowTheEmptyText() {
        // This account has no notifications, so the list stays empty and the empty-state text is
        // shown instead.
        val screen = notifications("kiran", "kiran123")
        val empty = screen.findViewById<View>(R.id.no_data_text_view)
        waitFor("the empty text") { empty.visibility == View.VISIBLE }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.notificationRecyclerView).adapter!!.itemCount)
    }
}
