/*
 * Walks the videos section in two tests. The first covers the chapter list with its counts, a
 * video opening its player, and the player's questions. The second covers a chapter longer than
 * its strip, whose more tile opens a chapter screen that loads the rest. Chapters form a vertical
 * list whose rows each hold a horizontal strip of videos, and strip() reaches an item by position.
 */
package com.zenbevex

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.model.ChapterMasItem
import com.zenbevex.views.Orbit13YoutubePlayerActivity
import com.zenbevex.views.Orbit14QnAnswerActivity
import com.zenbevex.views.Orbit25ChapterListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideosTest : AppTest() {
    /** Logs in, taps Home's videos tile and the first subject (Mathematics), and waits for the chapters. */
    private fun videos(username: String, password: String): Activity {
        val videos = firstSubject(logIn(username, password), R.id.gotoVideosButton)
        val chapters = videos.findViewById<RecyclerView>(R.id.videoListRecyclerView)
        // Waits for any chapter at all, since the list arrives from the server after the screen
        // starts.
        waitFor("the chapters") { (chapters.adapter?.itemCount ?: 0) > 0 }
        return videos
    }

    /** Item [pos] of the horizontal strip of chapter [chapter], scrolled into view. */
    private fun strip(videos: Activity, chapter: Int, pos: Int): View =
        row(row(videos.findViewById(R.id.videoListRecyclerView), chapter).findViewById(R.id.videosRecyclerView), pos)

    private fun title(item: View) = item.findViewById<TextView>(R.id.videoTitleTextView).text.toString()

    @Test
    fun aVideoOpensThePlayerAndItsQuestions() {
        val videos = videos("student", "student123")
        assertEquals("Mathematics", videos.findViewById<TextView>(R.id.subjectTV).text.toString())
        // The server counts only chapters that hold videos and sums their videos: here three
        // chapters with 40 videos between them.
        assertEquals("3 Chapter | 40 Videos", videos.findViewById<TextView>(R.id.chaptersTV).text.toString())
        val chapter = row(videos.findViewById(R.id.videoListRecyclerView), 0)
        assertEquals("Real Numbers", chapter.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertEquals("3 Videos", chapter.findViewById<TextView>(R.id.textViewCount).text.toString())

        val video = strip(videos, 0, 0)
        assertEquals("Introduction to real numbers", title(video))
        video.performClick()
        val player = started(videos)
        assertTrue(player is Orbit13YoutubePlayerActivity)
        assertEquals("Introduction to real numbers", player.findViewById<TextView>(R.id.videoNameTV).text.toString())

        player.findViewById<View>(R.id.questionsButton).performClick()
        val questions = started(player)
        assertTrue(questions is Orbit14QnAnswerActivity)
        val list = questions.findViewById<RecyclerView>(R.id.recyclerViewQnAnswer)
        waitFor("the questions") { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Why is the square root of 2 irrational?",
            row(list, 0).findViewById<TextView>(R.id.textView_question).text.toString())
    }

    @Test
    fun aChapterOfMoreThan30GetsMoreWhichLoadsTheRest() {
        val videos = videos("demo", "demo123")
        // The server sends at most 30 videos per chapter. In a chapter of 35, position 30, the
        // 31st tile, is therefore the more tile.
        val more = strip(videos, 1, 30)
        assertEquals(app.getString(R.string.more), title(more))
        more.performClick()
        val chapter = started(videos)
        assertTrue(chapter is Orbit25ChapterListActivity)
        assertEquals("Practice Sets", chapter.findViewById<TextView>(R.id.chapterNameTV).text.toString())
        val items = chapter.findViewById<RecyclerView>(R.id.itemListRecyclerView)
        row(items, 29) // seen while the rest is on its way: no second request for it
        // The first 30 items come with the chapter and the other 5 arrive later, so the count is
        // polled until it reaches 35.
        waitFor("the rest of the chapter") { items.adapter!!.itemCount == 35 }
        // A late second load would push the count past 35, so the count is checked again after
        // settling.
        settle(300)
        assertEquals(35, items.adapter!!.itemCount)
        assertEquals("Practice video 35", row(items, 34).findViewById<TextView>(R.id.itemTitleTextView).text.toString())

        // Back on the chapters, more is still there and passes the chapter's first 30 again.
        assertEquals(app.getString(R.string.more), title(strip(videos, 1, 30)))
        strip(videos, 1, 30).performClick()
        // The extra still holds 30 items, so loading the rest on the chapter screen did not grow
        // the chapter item that the strip passes on.
        assertEquals(30, (shadowOf(videos).nextStartedActivity.getSerializableExtra("chapter_item") as ChapterMasItem).videoItemList.size)
    }
}
