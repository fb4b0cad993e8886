/*
 * Drives the study materials from Home. It covers the subject's chapter list, each chapter's
 * horizontal strip of files, and the screen that downloads one file into the cache and hands it to
 * a PDF viewer through a chooser. The second test taps the strip's More item, which opens a
 * chapter screen holding the first 30 items. That screen then pages in the rest, and its first
 * request is made offline, so it has to be asked for again.
 */
package com.zenbevex

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.model.ChapterMasItem
import com.zenbevex.views.Orbit16ShowMaterialActivity
import com.zenbevex.views.Orbit25ChapterListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MaterialsTest : AppTest() {
    /** FileProvider keeps each authority's roots in a static cache, and Robolectric gives each test a new cache dir. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Logs in, taps Home's study materials tile and Mathematics, and waits for the chapters. */
    private fun materials(): Activity {
        val materials = firstSubject(logIn("student", "student123"), R.id.gotoStudyMatButton)
        val chapters = materials.findViewById<RecyclerView>(R.id.studyMatListRecyclerView)
        waitFor("the chapters") { (chapters.adapter?.itemCount ?: 0) > 0 }
        return materials
    }

    /** Item [pos] of the strip of chapter [chapter], scrolled into view. */
    private fun strip(materials: Activity, chapter: Int, pos: Int): View =
        row(row(materials.findViewById(R.id.studyMatListRecyclerView), chapter).findViewById(R.id.recycler_view), pos)

    /** Checks that [material] shows [name], downloads [file] into the cache and hands it to a PDF viewer. */
    private fun assertShown(material: Activity, name: String, file: String) {
        assertTrue(material is Orbit16ShowMaterialActivity)
        assertEquals(name, material.findViewById<TextView>(R.id.fileNameTV).text.toString())
        // The viewer is started only after the download, so the test waits for it before reading
        // the cached file.
        waitFor("the viewer") { shadowOf(material).peekNextStartedActivity() != null }
        val chooser = shadowOf(material).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val cached = File(app.cacheDir, "materials/$file")
        assertTrue(cached.readText().startsWith("%PDF"))
        // The info line is formatted from the cached file's length, so it matches whatever size
        // the download produced.
        assertEquals(app.getString(R.string.material_downloaded, cached.length()),
            material.findViewById<TextView>(R.id.materialInfoTV).text.toString())
        // The chooser wraps the real VIEW intent as its EXTRA_INTENT.
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The shared URI uses the fileprovider authority and the materials path, not the file path
        // on disk.
        assertEquals("content://com.zenbevex.fileprovider/materials/$file", view.data.toString())
    }

    @Test
    fun aMaterialIsDownloadedAndShownWithItsName() {
        val materials = materials()
        // The header totals the whole subject: 3 chapters and 35 materials across them.
        assertEquals("3 Chapter | 35 Study Materials", materials.findViewById<TextView>(R.id.chaptersTV).text.toString())
        val chapter = row(materials.findViewById(R.id.studyMatListRecyclerView), 0)
        assertEquals("Real Numbers", chapter.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertEquals("2 Files", chapter.findViewById<TextView>(R.id.textViewCount).text.toString())
        strip(materials, 0, 0).performClick()
        assertShown(started(materials), "Real numbers notes", "real-numbers-notes.pdf")
    }

    @Test
    fun moreLoadsTheRestOfTheChapter() {
        val materials = materials()
        // Index 30 comes right after the 30 files the strip shows, which is where More sits.
        val more = strip(materials, 1, 30)
        assertEquals(app.getString(R.string.more), more.findViewById<TextView>(R.id.fileNameTV).text.toString())
        more.performClick()
        lateinit var chapter: Activity
        offline { chapter = started(materials) } // the rest of the chapter fails to come
        assertTrue(chapter is Orbit25ChapterListActivity)
        // The header already says 32 while only the 30 items handed over are listed.
        assertEquals("32 Files", chapter.findViewById<TextView>(R.id.filesTV).text.toString())
        val items = chapter.findViewById<RecyclerView>(R.id.itemListRecyclerView)
        assertEquals(30, items.adapter!!.itemCount)
        // Scrolling to both ends while online asks again for the page that failed, and the count
        // grows from 30 to 32.
        waitFor("the rest of the chapter") { row(items, 0); row(items, 29); items.adapter!!.itemCount == 32 }
        val last = row(items, 31)
        assertEquals("Practice sheet 32", last.findViewById<TextView>(R.id.itemTitleTextView).text.toString())
        last.performClick()
        assertShown(started(chapter), "Practice sheet 32", "practice-sheet.pdf")

        // Back on the chapters, more is still there and passes the chapter's first 30 again.
        strip(materials, 1, 30).performClick()
        // The extra is a serialized ChapterMasItem, and its videoItemList size shows how many
        // items were passed.
        assertEquals(30, (shadowOf(materials).nextStartedActivity.getSerializableExtra("chapter_item") as ChapterMasItem).videoItemList.size)
    }
}
