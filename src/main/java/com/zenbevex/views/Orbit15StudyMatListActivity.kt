/*
 * Shows a subject's study materials as a vertical list of chapters, each holding a horizontal
 * strip of material tiles, loaded page by page from a server. onCreate reads the subject and class
 * from the intent, wires the views, and starts the first request; a scroll listener requests the
 * next page as the user nears the end of the list. The account type stored in shared preferences
 * picks which of two near-identical background tasks runs, and both append parsed chapters to
 * chapterList, which both adapters read directly. The flags isloading and isfinished and the
 * offset pageCount are shared by the listener and the tasks to hold back repeated scroll-triggered
 * requests and to stop after a short page. Tapping a tile opens the material viewer, or the full
 * chapter screen for the marker tile.
 */
package com.zenbevex.views

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.R
import com.zenbevex.model.ChapterMasItem
import com.zenbevex.model.ChapterSubItem
import com.zenbevex.model.SubjectItem
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions
import org.json.JSONException
import org.json.JSONObject

class Orbit15StudyMatListActivity : AppCompatActivity() {
    private lateinit var studyMatListRecyclerView: RecyclerView
    private lateinit var studyMatListConstraintLayout: ConstraintLayout
    private lateinit var subjectTV: TextView
    private lateinit var chaptersTV: TextView
    private lateinit var no_data_text_view: TextView
    private lateinit var backIV: ImageView
    /**
     * Read from the "subject_id" extra, which carries the whole SubjectItem rather than a bare id;
     * its name fills the header and its subjectID goes into every request.
     */
    private var subjectItem: SubjectItem? = null
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Taken from the "class_id" extra, sent with every request and forwarded to the chapter screen
     * when the marker tile is tapped.
     */
    private var classID: String? = null

    // for the chapters Recycler View
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    /**
     * Only ever appended to in the shown code. ChaptersAdapter indexes it by row and
     * StudyMatListAdapter by superPosition, so each change must be followed by
     * notifyDataSetChanged.
     */
    private var chapterList = ArrayList<ChapterMasItem>()
    /**
     * Set once a response returns fewer than PAGE_SIZE chapters and never cleared, so after that
     * point scrolling triggers no further requests.
     */
    private var isfinished = false
    /**
     * Counts chapters received so far, not pages, and is sent as page_no. For example, if the
     * first response holds 10 chapters, the next request sends page_no 10.
     */
    private var pageCount = 0
    /**
     * Set by the scroll listener before it starts a task and cleared in onPostExecute; the first
     * load started from onCreate does not set it.
     */
    private var isloading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit15_study_mat_list)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        try {
            // The cast throws if the extra is missing or is not a SubjectItem; the catch logs it
            // and asks to navigate back.
            subjectItem = intent.getSerializableExtra("subject_id") as SubjectItem
            classID = intent.getStringExtra("class_id")
        } catch (e: Exception) {
            e.printStackTrace()
            onBackPressedDispatcher.onBackPressed()
        }

        // Either value missing sends the user back, because both are needed to build the request
        // body.
        if (classID.isNullOrEmpty() || subjectItem == null) {
            onBackPressedDispatcher.onBackPressed()
        }

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        studyMatListRecyclerView = findViewById(R.id.studyMatListRecyclerView)
        studyMatListConstraintLayout = findViewById(R.id.studyMatListConstraintLayout)
        subjectTV = findViewById(R.id.subjectTV)
        chaptersTV = findViewById(R.id.chaptersTV)
        no_data_text_view = findViewById(R.id.no_data_text_view)
        backIV = findViewById(R.id.backIV)

        backIV.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        viewManager = LinearLayoutManager(this)
        viewAdapter = ChaptersAdapter()
        // Row height does not depend on adapter content, so RecyclerView can skip re-measuring
        // itself when the data changes.
        studyMatListRecyclerView.setHasFixedSize(true)
        studyMatListRecyclerView.layoutManager = viewManager
        studyMatListRecyclerView.adapter = viewAdapter

        subjectTV.text = subjectItem?.subjectName

        // pagination
        val scrollListener: RecyclerView.OnScrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val totalItemCount = viewManager.itemCount
                    val lastVisibleItemPosition = viewManager.findLastVisibleItemPosition()
                    // Fires when the last visible row is within five of the end. With 20 rows
                    // loaded, reaching row 15 qualifies, since 15 + 5 >= 20. Because onScrolled
                    // runs on every scroll step, the isfinished and isloading checks below are
                    // what hold back duplicate requests.
                    if (lastVisibleItemPosition + 5 >= totalItemCount) {
                        if (!isfinished) {
                            if (ConnectionDetector.isConnected(this@Orbit15StudyMatListActivity)) {
                                if (!isloading) {
                                    isloading = true
                                    // An unset account type defaults to DEMO, so only a stored
                                    // STUDENT value selects the full-list task. Passing false
                                    // means paging loads show no progress dialog.
                                    if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT)
                                        GetAllStudyMaterialsList(false).execute()
                                    else
                                        GetDemoStudyMaterialsList(false).execute()
                                }
                            } else {
                                // Offline, each qualifying scroll event shows the snackbar and no
                                // request is made.
                                ConnectionDetector.errorSnackbar(
                                    studyMatListConstraintLayout,
                                    this@Orbit15StudyMatListActivity
                                )
                            }
                        }
                    }
                    super.onScrolled(recyclerView, dx, dy)
                }
            }
        studyMatListRecyclerView.addOnScrollListener(scrollListener)

        // The first load passes true so a progress dialog covers the empty screen. Offline,
        // nothing loads and only the snackbar appears.
        if (ConnectionDetector.isConnected(this)) {
            if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT)
                GetAllStudyMaterialsList(true).execute()
            else
                GetDemoStudyMaterialsList(true).execute()
        } else {
            ConnectionDetector.errorSnackbar(studyMatListConstraintLayout, this)
        }
    }

    /**
     * The showLoading flag only decides whether onPreExecute opens the progress dialog;
     * onPostExecute dismisses the dialog either way.
     */
    inner class GetAllStudyMaterialsList(val showLoading: Boolean) :
        AsyncTaskCoroutine<Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading)
                UtilityFunctions.showProgressDialog(this@Orbit15StudyMatListActivity)
        }

        /**
         * Builds the POST form from the stored login values, the intent extras and the paging
         * offset, then returns the parsed JSON reply.
         */
        override fun doInBackground(vararg params: Void?): JSONObject {
            val jsonParser = JsonParser()
            val hashData = HashMap<String, String>()
            // A missing preference yields the supplied default rather than null, so the non-null
            // assertion holds for absent keys.
            hashData["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            hashData["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            hashData["class_id"] = classID.toString()
            hashData["subject_id"] = subjectItem?.subjectID.toString()
            // pageCount is read at request time; the background work reads it before onPostExecute
            // advances it for this response.
            hashData["page_no"] = pageCount.toString()
            hashData["page_size"] = Constants.PAGE_SIZE.toString()

            return jsonParser.makeHttpRequest(
                "https://learning-portal.example/api/student/get_all_study_materials_list",
                "POST",
                hashData
            )
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // Cleared on every outcome, so a failed page can be requested again on the next scroll.
            isloading = false
            // A null result shows no alert and leaves the list and flags, apart from isloading, as
            // they were.
            if (result != null) {
                try {
                    if (result.getBoolean("status")) {
                        val items = result.getJSONObject("data").getJSONArray("items")
                        // Captured before any chapter is appended, so it marks the old end of the
                        // list for the scroll step below.
                        var lastPosition = chapterList.size
                        val chapter_count =
                            result.getJSONObject("data").getString("chapter_count").trim()
                        val material_count =
                            result.getJSONObject("data").getString("material_count").trim()
                        // The totals come from the response, not from chapterList, and each page
                        // overwrites the header.
                        chaptersTV.text = "$chapter_count Chapter | $material_count Study Materials"

                        // The offset advances by the raw item count, including chapters dropped
                        // below for having no materials.
                        pageCount += items.length()
                        for (i in 0 until items.length()) {
                            val chapterItem = ChapterMasItem()
                            chapterItem.chapterId = items.getJSONObject(i).getString("id").trim()
                            chapterItem.chapterName = items.getJSONObject(i).getString("name").trim()
                            chapterItem.videoCount = items.getJSONObject(i).getString("material_count").trim()
                            val materials = items.getJSONObject(i).getJSONArray("materials")
                            for (j in 0 until materials.length()) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = materials.getJSONObject(j).getString("id").trim()
                                chapterSubItem.videoName = materials.getJSONObject(j).getString("title").trim()
                                chapterSubItem.youtubeVideoId = materials.getJSONObject(j).getString("file_name").trim()
                                chapterSubItem.uploadedDate = materials.getJSONObject(j).getString("uploaded_date").trim()
                                chapterItem.videoItemList.add(chapterSubItem)
                            }

                            // A chapter reporting more than 30 materials gets an extra marker
                            // tile. Its videoID is "more", and its other fields hold the chapter
                            // id and chapter name so the tile can identify its chapter.
                            if (items.getJSONObject(i).getInt("material_count") > 30) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = "more"
                                chapterSubItem.videoName = getString(R.string.more)
                                chapterSubItem.youtubeVideoId = chapterItem.chapterId
                                chapterSubItem.uploadedDate = chapterItem.chapterName

                                chapterItem.videoItemList.add(chapterSubItem)
                            }

                            // A chapter with no materials and no marker tile is not added, so
                            // chapterList can be shorter than pageCount.
                            if (chapterItem.videoItemList.size > 0)
                                chapterList.add(chapterItem)
                        }

                        // Checked against the whole list, so the empty message shows only when no
                        // page so far has produced a chapter.
                        if (chapterList.size == 0)
                            no_data_text_view.visibility = View.VISIBLE
                        else
                            no_data_text_view.visibility = View.GONE

                        // A full refresh, so each visible row rebinds its nested strip as well.
                        viewAdapter.notifyDataSetChanged()

                        // A short page, including an empty one, ends paging. A page of exactly
                        // PAGE_SIZE chapters still lets one more request go out, and that request
                        // may return nothing.
                        if (items.length() < Constants.PAGE_SIZE)
                            isfinished = true

                        // After an appended page, the list jumps to four rows before the old end.
                        // For example, with 30 rows before the load it scrolls to position 26. The
                        // first load (lastPosition == 0) and a page that added no chapters leave the
                        // scroll position alone.
                        if (lastPosition < chapterList.size) {
                            if (lastPosition > 0) {
                                lastPosition -= 4
                                viewManager.scrollToPosition(lastPosition)
                            }
                        }
                    } else {
                        // A false status with data "token_expired" shows an alert that can't be
                        // dismissed by an outside tap or Back. Its OK button opens the login
                        // screen and finishAffinity closes this task's activities, so the user
                        // can't return here.
                        if (result.getString("data").equals("token_expired")) {
                            val message = result.getString("message")
                            val ok = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit15StudyMatListActivity,
                                message, ok, "",
                                cancelableOuter = false,
                                cancelableBack = false,
                                okAction = {
                                    startActivity(
                                        Intent(
                                            this@Orbit15StudyMatListActivity,
                                            Orbit02LoginUserActivity::class.java
                                        )
                                    )
                                    finishAffinity()
                                },
                                cancelAction = {
                                    // do nothing
                                }
                            )
                        } else {
                            // Any other failure shows the server's message in an alert that Back
                            // can close, and it changes nothing else.
                            val message = result.getString("message")
                            val ok = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit15StudyMatListActivity,
                                message, ok, "",
                                cancelableOuter = false,
                                cancelableBack = true,
                                okAction = {
                                    // do nothing
                                },
                                cancelAction = {
                                    // do nothing
                                }
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed reply is only logged, with no alert. Chapters appended before
                    // the bad field stay in chapterList and pageCount has already advanced, but
                    // notifyDataSetChanged is skipped for them.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Mirrors GetAllStudyMaterialsList step for step, including parsing, the marker tile, paging
     * and the token handling; only the endpoint differs, and it is used for any account type other
     * than STUDENT.
     */
    inner class GetDemoStudyMaterialsList(val showLoading: Boolean) :
        AsyncTaskCoroutine<Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading)
                UtilityFunctions.showProgressDialog(this@Orbit15StudyMatListActivity)
        }

        override fun doInBackground(vararg params: Void?): JSONObject {
            val jsonParser = JsonParser()
            val hashData = HashMap<String, String>()
            hashData["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            hashData["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            hashData["class_id"] = classID.toString()
            hashData["subject_id"] = subjectItem?.subjectID.toString()
            hashData["page_no"] = pageCount.toString()
            hashData["page_size"] = Constants.PAGE_SIZE.toString()

            return jsonParser.makeHttpRequest(
                "https://learning-portal.example/api/student/get_demo_study_materials_list",
                "POST",
                hashData
            )
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            isloading = false
            if (result != null) {
                try {
                    if (result.getBoolean("status")) {
                        val items = result.getJSONObject("data").getJSONArray("items")
                        var lastPosition = chapterList.size
                        val chapter_count =
                            result.getJSONObject("data").getString("chapter_count").trim()
                        val material_count =
                            result.getJSONObject("data").getString("material_count").trim()
                        chaptersTV.text = "$chapter_count Chapter | $material_count Study Materials"

                        // As in the student task, the offset grows by the number of chapters in
                        // the response.
                        pageCount += items.length()
                        for (i in 0 until items.length()) {
                            val chapterItem = ChapterMasItem()
                            chapterItem.chapterId = items.getJSONObject(i).getString("id").trim()
                            chapterItem.chapterName = items.getJSONObject(i).getString("name").trim()
                            chapterItem.videoCount = items.getJSONObject(i).getString("material_count").trim()
                            val materials = items.getJSONObject(i).getJSONArray("materials")
                            for (j in 0 until materials.length()) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = materials.getJSONObject(j).getString("id").trim()
                                chapterSubItem.videoName = materials.getJSONObject(j).getString("title").trim()
                                chapterSubItem.youtubeVideoId = materials.getJSONObject(j).getString("file_name").trim()
                                chapterSubItem.uploadedDate = materials.getJSONObject(j).getString("uploaded_date").trim()
                                chapterItem.videoItemList.add(chapterSubItem)
                            }

                            if (items.getJSONObject(i).getInt("material_count") > 30) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = "more"
                                chapterSubItem.videoName = getString(R.string.more)
                                chapterSubItem.youtubeVideoId = chapterItem.chapterId
                                chapterSubItem.uploadedDate = chapterItem.chapterName

                                chapterItem.videoItemList.add(chapterSubItem)
                            }

                            if (chapterItem.videoItemList.size > 0)
                                chapterList.add(chapterItem)
                        }

                        if (chapterList.size == 0)
                            no_data_text_view.visibility = View.VISIBLE
                        else
                            no_data_text_view.visibility = View.GONE

                        viewAdapter.notifyDataSetChanged()

                        if (items.length() < Constants.PAGE_SIZE)
                            isfinished = true

                        // Same scroll rule as the student task: only an appended page that added
                        // chapters moves the list, back four rows from the old end.
                        if (lastPosition < chapterList.size) {
                            if (lastPosition > 0) {
                                lastPosition -= 4
                                viewManager.scrollToPosition(lastPosition)
                            }
                        }
                    } else {
                        if (result.getString("data").equals("token_expired")) {
                            val message = result.getString("message")
                            val ok = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit15StudyMatListActivity,
                                message, ok, "",
                                cancelableOuter = false,
                                cancelableBack = false,
                                okAction = {
                                    startActivity(
                                        Intent(
                                            this@Orbit15StudyMatListActivity,
                                            Orbit02LoginUserActivity::class.java
                                        )
                                    )
                                    finishAffinity()
                                },
                                cancelAction = {
                                    // do nothing
                                }
                            )
                        } else {
                            val message = result.getString("message")
                            val ok = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit15StudyMatListActivity,
                                message, ok, "",
                                cancelableOuter = false,
                                cancelableBack = true,
                                okAction = {
                                    // do nothing
                                },
                                cancelAction = {
                                    // do nothing
                                }
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * One row per entry in chapterList, showing a 1-based number, the chapter name, the file count
     * and a horizontal strip of that chapter's materials.
     */
    inner class ChaptersAdapter :
        RecyclerView.Adapter<ChaptersAdapter.ViewHolder>() {

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textViewSlNo: TextView = v.findViewById(R.id.textViewSlNo)
            var textViewTitle: TextView = v.findViewById(R.id.textViewTitle)
            var textViewCount: TextView = v.findViewById(R.id.textViewCount)
            var materialsRecyclerView: RecyclerView = v.findViewById(R.id.recycler_view)

            /**
             * Each row gets its own nested adapter and horizontal layout manager, created once per
             * ViewHolder and reused when the holder is recycled; binding only swaps in new data.
             */
            val recyclerViewAdapterMaterial: StudyMatListAdapter = StudyMatListAdapter()
            val linearLayoutManagerMaterial: LinearLayoutManager =
                LinearLayoutManager(this@Orbit15StudyMatListActivity, LinearLayoutManager.HORIZONTAL,
                    false)

            init {
                materialsRecyclerView.layoutManager = linearLayoutManagerMaterial
                materialsRecyclerView.adapter = recyclerViewAdapterMaterial
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_orbit15_study_mat_list,
                    parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item: ChapterMasItem = chapterList[position]

            // Row numbers start at 1, so position 0 shows "1".
            holder.textViewSlNo.text = (position+1).toString()
            holder.textViewTitle.text = item.chapterName
            // Shows the server's material_count text, which can exceed the number of tiles in the
            // strip, for example when the marker tile stands in for materials beyond the first 30.
            holder.textViewCount.text = "${item.videoCount} Files"

            // Passing the row position lets the nested adapter look the chapter up again in
            // chapterList when the marker tile is clicked.
            holder.recyclerViewAdapterMaterial.setData(item.videoItemList, position)
        }

        override fun getItemCount(): Int {
            return chapterList.count()
        }
    }

    /**
     * Binds one chapter's materials as tiles; a tile whose videoID is "more" is drawn and handled
     * differently from a plain material.
     */
    inner class StudyMatListAdapter : RecyclerView.Adapter<StudyMatListAdapter.ViewHolder>() {
        private var chapterSubItemList: ArrayList<ChapterSubItem> = ArrayList()
        /**
         * Stays -1 until setData runs; it indexes chapterList when the marker tile is clicked.
         */
        private var superPosition = -1

        /**
         * The list is kept by reference, not copied. Changes made through chapterList are seen here
         * too.
         */
        fun setData(data: ArrayList<ChapterSubItem>, position: Int) {
            chapterSubItemList = data
            superPosition = position
            // Redraws every tile, since a recycled row may have held a different chapter.
            notifyDataSetChanged()
        }

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var courseIV: ImageView = v.findViewById(R.id.courseIV)
            var fileNameTV: TextView = v.findViewById(R.id.fileNameTV)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_orbit15_study_mat_list02,
                    parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A new listener is attached on every bind. It reads the list at click time using the
            // bound position.
            holder.itemView.setOnClickListener {
                // The "more" marker decides the click action. The chapter is passed on as a copy
                // without its trailing marker tile, so this screen's data keeps the tile.
                if (chapterSubItemList[position].videoID == "more") {
                    val chapterItem = chapterList[superPosition].withoutLastItem()

                    startActivity(
                        Intent(
                            this@Orbit15StudyMatListActivity,
                            Orbit25ChapterListActivity::class.java
                        ).putExtra(
                            "chapter_item",
                            chapterItem
                        ).putExtra("class_id", classID).putExtra("type", Constants.ContentType.MATERIAL)
                            .putExtra("subject_id", subjectItem)
                    )
                } else {
                    // A plain tile opens the material viewer with a URL built from the server base
                    // and the file name, which is stored in youtubeVideoId, and uses the material
                    // title as the displayed name.
                    startActivity(
                        Intent(
                            this@Orbit15StudyMatListActivity,
                            Orbit16ShowMaterialActivity::class.java
                        ).putExtra(
                            "pdf_url",
                            "https://learning-portal.example/" + chapterSubItemList[position].youtubeVideoId
                        ).putExtra("file_name", chapterSubItemList[position].videoName)
                    )
                }
            }

            // The marker tile gets its own background, the add icon and padding of 15 dp at the
            // sides, 30 dp at the top and none at the bottom. For example, if dpToPx(15) returns
            // 45 px, the padding is 45, 90, 45 and 0.
            if (chapterSubItemList[position].videoID == "more") {
                holder.itemView.background = ContextCompat.getDrawable(this@Orbit15StudyMatListActivity,
                    R.drawable.v2_layout_back_exam_right)
                holder.fileNameTV.text = chapterSubItemList[position].videoName
                holder.courseIV.setImageDrawable(ContextCompat.getDrawable(this@Orbit15StudyMatListActivity,
                    R.drawable.v2_add_button))
                val pxValue = UtilityFunctions.dpToPx(15, this@Orbit15StudyMatListActivity)
                holder.courseIV.setPadding(pxValue, 2 * pxValue, pxValue, 0)
            } else {
                // Plain tiles reset the background and padding, because holders are recycled and
                // one may have shown the marker tile before.
                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(this@Orbit15StudyMatListActivity,
                        R.color.white))
                holder.fileNameTV.text = chapterSubItemList[position].videoName
                holder.courseIV.setPadding(0, 0, 0, 0)
            }
        }

        override fun getItemCount(): Int {
            // Counts the marker tile too, so a chapter over 30 materials shows one tile more than
            // it has materials in the list.
            return chapterSubItemList.count()
        }
    }
}
