/*
 * Shows the chapters and videos of one subject for one class as a paged vertical list, where each
 * row holds a horizontal strip of video tiles. onCreate reads the subject and class from the
 * intent, builds the list, and starts the first load. A scroll listener loads further pages near
 * the end of the list. Each page comes from GetAllVideoList for accounts stored as STUDENT, or
 * from GetDemoVideoList for every other account type. Both tasks append parsed chapters to the
 * shared chapterList and update the paging flags pageCount, isloading and isfinished, which the
 * scroll listener reads. ChaptersAdapter and VideoListAdapter read chapterList to draw rows and to
 * open either the player screen or the full chapter screen.
 */
package com.zenbevex.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.AsyncTask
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
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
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

class Orbit12VideoListActivity : AppCompatActivity() {

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var videoListRecyclerView: RecyclerView
    private lateinit var backIV: ImageView
    private lateinit var subjectTV: TextView
    private lateinit var chaptersTV: TextView
    private lateinit var no_data_text_view: TextView
    private lateinit var mainConstraintLayout: ConstraintLayout
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: LinearLayoutManager

    /**
     * Both values come from the intent in onCreate and are sent with every page request.
     * subjectItem is also passed on when a chapter's "more" tile is opened.
     */
    private var subjectItem: SubjectItem? = null
    private var classID: String? = null
    /**
     * This is the single list behind ChaptersAdapter. Both load tasks only ever append to it, so
     * rows from earlier pages keep their positions.
     */
    private val chapterList = ArrayList<ChapterMasItem>()
    /**
     * This is set once a page returns fewer than PAGE_SIZE chapters, including an empty page.
     * After that the scroll listener stops asking for more.
     */
    private var isfinished = false
    /**
     * This guards against overlapping scroll-triggered loads. Only the scroll listener sets it,
     * and each task's onPostExecute clears it.
     */
    private var isloading = false
    /**
     * This holds the running total of chapters received, not a page index. It is sent as page_no,
     * so the server gets the offset of the next chapter.
     */
    private var pageCount = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit12_video_list)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // A missing or wrongly typed "subject_id" extra makes the cast throw. The exception is
        // caught here and the screen is backed out of.
        try {
            subjectItem =
                intent.getSerializableExtra("subject_id") as SubjectItem
            classID = intent.getStringExtra("class_id")
        } catch (e: Exception) {
            e.printStackTrace()
            onBackPressedDispatcher.onBackPressed()
        }
        // This also covers the case where the extras were readable but the class id is empty or
        // absent.
        if (classID.isNullOrEmpty() || subjectItem == null) {
            onBackPressedDispatcher.onBackPressed()
        }
        sharedPreferences =
            getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        videoListRecyclerView = findViewById(R.id.videoListRecyclerView)
        backIV = findViewById(R.id.backIV)
        subjectTV = findViewById(R.id.subjectTV)
        chaptersTV = findViewById(R.id.chaptersTV)
        no_data_text_view = findViewById(R.id.no_data_text_view)
        mainConstraintLayout = findViewById(R.id.mainConstraintLayout)

        backIV.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        viewManager = LinearLayoutManager(this)
        viewAdapter = ChaptersAdapter()

        // The row count changes with each page, but the RecyclerView's own size does not depend on
        // its content, so setHasFixedSize stays valid.
        videoListRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }

        subjectTV.text = subjectItem?.subjectName

        // This fires on every scroll step, so the isfinished and isloading checks below are what
        // keep it from sending duplicate requests.
        videoListRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount: Int = viewManager.itemCount
                val lastVisibleItemPosition: Int = viewManager.findLastVisibleItemPosition()
                // The next page starts loading while up to five rows are still unseen. For
                // example, with 20 rows loaded, reaching last visible position 15 gives 15 + 5 >=
                // 20 and triggers a load.
                if (lastVisibleItemPosition + 5 >= totalItemCount) {
                    if (!isfinished) {
                        if (ConnectionDetector.isConnected(this@Orbit12VideoListActivity)) {
                            if (!isloading) {
                                isloading = true
                                // When no account type is stored, the default DEMO applies, so the
                                // demo endpoint is used unless the value is exactly STUDENT.
                                if (sharedPreferences.getInt(
                                        Constants.PREFS_ACCOUNT_TYPE,
                                        Constants.DEMO
                                    ) == Constants.STUDENT
                                ) {
                                    GetAllVideoList(false).execute()
                                } else {
                                    GetDemoVideoList(false).execute()
                                }
                            }
                        } else {
                            ConnectionDetector.errorSnackbar(
                                mainConstraintLayout,
                                this@Orbit12VideoListActivity
                            )
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // The first load passes true so that a progress dialog is shown. Later pages pass false
        // and load quietly behind the list.
        if (ConnectionDetector.isConnected(this)) {
            if (sharedPreferences.getInt(
                    Constants.PREFS_ACCOUNT_TYPE,
                    Constants.DEMO
                ) == Constants.STUDENT
            ) {
                GetAllVideoList(true).execute()
            } else {
                GetDemoVideoList(true).execute()
            }
        } else {
            ConnectionDetector.errorSnackbar(mainConstraintLayout, this)
        }
    }

    // ---------------------------------------------------------
    // GET ALL VIDEO LIST (Coroutines)
    // ---------------------------------------------------------
    inner class GetAllVideoList(val showLoading: Boolean) :
        AsyncTaskCoroutine<Void?, JSONObject?>() {
        /**
         * showLoading is true only for the first load from onCreate, so only that request blocks
         * the screen with a dialog.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) UtilityFunctions.showProgressDialog(this@Orbit12VideoListActivity)
        }

        /**
         * The request is built from the stored user id and token, plus the current class, subject
         * and paging position. A null classID or subjectItem turns into the text "null" here
         * because of toString().
         */
        override fun doInBackground(vararg voids: Void?): JSONObject? {
            val jParser = JsonParser()
            val params = HashMap<String, String>()
            params["user_id"] =
                sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] =
                sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["class_id"] = classID.toString()
            params["subject_id"] = subjectItem?.subjectID.toString()
            // Because pageCount counts chapters, a first reply with 10 items makes the next
            // request send page_no 10.
            params["page_no"] = pageCount.toString()
            params["page_size"] = Constants.PAGE_SIZE.toString()
            return jParser.makeHttpRequest(
                "https://api.example/api/student/get_all_video_list",
                "POST",
                params
            )
        }

        /**
         * The dialog is dismissed on every outcome, including a null reply, which simply leaves
         * the list unchanged.
         */
        override fun onPostExecute(jsonObject: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // Cleared on every outcome, so a failed page can be requested again on the next scroll.
            isloading = false
            if (jsonObject != null) {
                try {
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        val items = jsonObject.getJSONObject("data").getJSONArray("items")
                        // This is the row count before the page is appended. It is used below to
                        // tell whether rows were added and where to scroll.
                        val lastPosition = chapterList.size

                        val chapters = jsonObject.getJSONObject("data").getString("chapter_count").trim()
                        val videos = jsonObject.getJSONObject("data").getString("video_count").trim()
                        chaptersTV.text = "$chapters Chapter | $videos Videos"

                        // This advances by every chapter in the reply, including chapters dropped
                        // below for having no tiles, so the offset stays in step with the server's
                        // list.
                        pageCount += items.length()

                        for (i in 0 until items.length()) {
                            val chapterMasItem = ChapterMasItem()
                            chapterMasItem.chapterId = items.getJSONObject(i).getString("id").trim()
                            chapterMasItem.chapterName = items.getJSONObject(i).getString("name").trim()
                            chapterMasItem.videoCount = items.getJSONObject(i).getString("video_count").trim()

                            val videos = items.getJSONObject(i).getJSONArray("videos")
                            for (j in 0 until videos.length()) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = videos.getJSONObject(j).getString("id").trim()
                                chapterSubItem.videoName = videos.getJSONObject(j).getString("title").trim()
                                chapterSubItem.youtubeVideoId = videos.getJSONObject(j).getString("video_id").trim()
                                chapterSubItem.uploadedDate = videos.getJSONObject(j).getString("uploaded_date").trim()
                                chapterMasItem.videoItemList.add(chapterSubItem)
                            }

                            // When a chapter reports more than 30 videos, a synthetic tile with
                            // videoID "more" is appended. It reuses youtubeVideoId to hold the
                            // chapter id and uploadedDate to hold the chapter name, and
                            // VideoListAdapter checks for it.
                            if (items.getJSONObject(i).getInt("video_count") > 30) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = "more"
                                chapterSubItem.videoName = getString(R.string.more)
                                chapterSubItem.youtubeVideoId = chapterMasItem.chapterId
                                chapterSubItem.uploadedDate = chapterMasItem.chapterName
                                chapterMasItem.videoItemList.add(chapterSubItem)
                            }

                            // A chapter with no videos and no "more" tile is not added, so it
                            // never appears as an empty row.
                            if (chapterMasItem.videoItemList.size > 0) {
                                chapterList.add(chapterMasItem)
                            }
                        }

                        // The no-data text depends on the whole accumulated list, not on this
                        // page, so an empty later page keeps earlier rows visible.
                        if (chapterList.isEmpty()) no_data_text_view.visibility = View.VISIBLE else no_data_text_view.visibility = View.GONE
                        viewAdapter.notifyDataSetChanged()
                        // A short page means the server has nothing further, so no more loads are
                        // triggered from scrolling.
                        if (items.length() < Constants.PAGE_SIZE) isfinished = true
                        // This applies only when rows were appended to an existing list. It moves
                        // the view to a few rows above the previous end. On the first page
                        // lastPosition is 0, so no scroll happens.
                        if (lastPosition < chapterList.size && lastPosition > 0) viewManager.scrollToPosition(lastPosition - 4)
                    } else {
                        // An expired token shows the server's message, and confirming it opens the
                        // login screen and closes this screen's task stack through finishAffinity.
                        // Any other failure only shows the message.
                        if (jsonObject.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(this@Orbit12VideoListActivity, jsonObject.getString("message"), getString(R.string.ok), "", false, false, {
                                startActivity(Intent(this@Orbit12VideoListActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            }, {})
                        } else {
                            UtilityFunctions.showAlertOnActivity(this@Orbit12VideoListActivity, jsonObject.getString("message"), getString(R.string.ok), "", false, true, {}, {})
                        }
                    }
                } catch (e: JSONException) {
                    // A reply missing an expected field is only logged. isloading was already
                    // cleared above, so the next scroll near the end can request the page again.
                    e.printStackTrace()
                }
            }
        }
    }

    // ---------------------------------------------------------
    // GET DEMO VIDEO LIST (Native Async)
    // ---------------------------------------------------------
    inner class GetDemoVideoList(val showLoading: Boolean) : AsyncTask<Void?, Void?, JSONObject?>() {
        /**
         * This mirrors GetAllVideoList step for step, using the platform AsyncTask and the demo
         * endpoint. Changes to parsing or paging need to be made in both tasks.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) UtilityFunctions.showProgressDialog(this@Orbit12VideoListActivity)
        }

        /**
         * The parameters are the same as for the full list, including the stored token, so the
         * server receives identical paging values.
         */
        override fun doInBackground(vararg voids: Void?): JSONObject? {
            val jParser = JsonParser()
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["class_id"] = classID.toString()
            params["subject_id"] = subjectItem?.subjectID.toString()
            params["page_no"] = pageCount.toString()
            params["page_size"] = Constants.PAGE_SIZE.toString()
            return jParser.makeHttpRequest("https://api.example/api/student/get_demo_video_list", "POST", params)
        }

        /**
         * Parsing, the "more" tile for chapters over 30 videos, paging flags and the token-expiry
         * handling all match GetAllVideoList.
         */
        override fun onPostExecute(jsonObject: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // Cleared on every outcome, so a failed page can be requested again on the next scroll.
            isloading = false
            if (jsonObject != null) {
                try {
                    val status = jsonObject.getBoolean("status")
                    if (status) {
                        val items = jsonObject.getJSONObject("data").getJSONArray("items")
                        val lastPosition = chapterList.size

                        val chapters = jsonObject.getJSONObject("data").getString("chapter_count").trim()
                        val videos = jsonObject.getJSONObject("data").getString("video_count").trim()
                        chaptersTV.text = "$chapters Chapter | $videos Videos"

                        pageCount += items.length()

                        for (i in 0 until items.length()) {
                            val chapterMasItem = ChapterMasItem()
                            chapterMasItem.chapterId = items.getJSONObject(i).getString("id").trim()
                            chapterMasItem.chapterName = items.getJSONObject(i).getString("name").trim()
                            chapterMasItem.videoCount = items.getJSONObject(i).getString("video_count").trim()

                            val videos = items.getJSONObject(i).getJSONArray("videos")
                            for (j in 0 until videos.length()) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = videos.getJSONObject(j).getString("id").trim()
                                chapterSubItem.videoName = videos.getJSONObject(j).getString("title").trim()
                                chapterSubItem.youtubeVideoId = videos.getJSONObject(j).getString("video_id").trim()
                                chapterSubItem.uploadedDate = videos.getJSONObject(j).getString("uploaded_date").trim()
                                chapterMasItem.videoItemList.add(chapterSubItem)
                            }

                            if (items.getJSONObject(i).getInt("video_count") > 30) {
                                val chapterSubItem = ChapterSubItem()
                                chapterSubItem.videoID = "more"
                                chapterSubItem.videoName = getString(R.string.more)
                                chapterSubItem.youtubeVideoId = chapterMasItem.chapterId
                                chapterSubItem.uploadedDate = chapterMasItem.chapterName
                                chapterMasItem.videoItemList.add(chapterSubItem)
                            }

                            if (chapterMasItem.videoItemList.size > 0) {
                                chapterList.add(chapterMasItem)
                            }
                        }

                        if (chapterList.isEmpty()) no_data_text_view.visibility = View.VISIBLE else no_data_text_view.visibility = View.GONE
                        viewAdapter.notifyDataSetChanged()
                        if (items.length() < Constants.PAGE_SIZE) isfinished = true
                        if (lastPosition < chapterList.size && lastPosition > 0) viewManager.scrollToPosition(lastPosition - 4)
                    } else {
                        if (jsonObject.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(this@Orbit12VideoListActivity, jsonObject.getString("message"), getString(R.string.ok), "", false, false, {
                                startActivity(Intent(this@Orbit12VideoListActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            }, {})
                        } else {
                            UtilityFunctions.showAlertOnActivity(this@Orbit12VideoListActivity, jsonObject.getString("message"), getString(R.string.ok), "", false, true, {}, {})
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // ---------------------------------------------------------
    // RECYCLERVIEW ADAPTERS
    // ---------------------------------------------------------
    inner class ChaptersAdapter : RecyclerView.Adapter<ChaptersAdapter.ViewHolder>() {

        /**
         * Each chapter row owns a horizontal RecyclerView with its own adapter and layout manager,
         * created once per holder.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textViewSlNo: TextView = v.findViewById(R.id.textViewSlNo)
            var textViewTitle: TextView = v.findViewById(R.id.textViewTitle)
            var textViewCount: TextView = v.findViewById(R.id.textViewCount)

            var videosRecyclerView: RecyclerView = v.findViewById(R.id.videosRecyclerView)
            val recyclerViewAdapterVideo = VideoListAdapter()
            val linearLayoutManagerVideo =
                LinearLayoutManager(this@Orbit12VideoListActivity, RecyclerView.HORIZONTAL, false)

            init {
                videosRecyclerView.apply {
                    setHasFixedSize(true)
                    // Up to ten off-screen tiles are kept bound in each strip, so scrolling back
                    // and forth within a chapter does not rebind them.
                    setItemViewCacheSize(10)
                    layoutManager = linearLayoutManagerVideo
                    adapter = recyclerViewAdapterVideo
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_orbit12_video_list, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Marking every holder as not recyclable makes the list inflate a new row, with a new
            // inner strip, for positions that scroll back into view.
            holder.setIsRecyclable(false)
            val chaptersMasItem = chapterList[position]

            holder.textViewSlNo.text = (position + 1).toString()
            holder.textViewTitle.text = chaptersMasItem.chapterName
            holder.textViewCount.text = "${chaptersMasItem.videoCount} Videos"
            // The row position is passed along so that the strip's "more" tile can find its
            // chapter in chapterList again.
            holder.recyclerViewAdapterVideo.setData(chaptersMasItem.videoItemList, position)
        }

        override fun getItemCount(): Int = chapterList.size
    }

    inner class VideoListAdapter : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {
        /**
         * This is assigned by setData, so it is the same list object held by the ChapterMasItem,
         * not a copy.
         */
        private var chapterSubItemList = ArrayList<ChapterSubItem>()
        /**
         * This is the position of the owning chapter row in chapterList. It stays -1 until setData
         * is called.
         */
        private var superPosition = -1

        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: ArrayList<ChapterSubItem>, position: Int) {
            this.chapterSubItemList = data
            this.superPosition = position
            notifyDataSetChanged()
        }

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var courseIV: ImageView = v.findViewById(R.id.courseIV)
            var videoTitleTextView: TextView = v.findViewById(R.id.videoTitleTextView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_orbit12_video_list02, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val chapterSubItem = chapterSubItemList[position]

            // The click handler captures this tile's item, so a rebound holder replaces it with
            // the new tile's handler.
            holder.itemView.setOnClickListener {
                // The "more" tile opens the chapter screen for the chapter at superPosition. Every
                // other tile opens the player.
                if (chapterSubItem.videoID == "more") {
                    // Passes a copy of the chapter without the trailing "more" entry, so the next
                    // screen receives only real videos and this strip keeps its own list.
                    val chapterItem = chapterList[superPosition].withoutLastItem()
                    startActivity(
                        Intent(this@Orbit12VideoListActivity, Orbit25ChapterListActivity::class.java)
                            .putExtra("chapter_item", chapterItem)
                            .putExtra("class_id", classID)
                            .putExtra("type", Constants.ContentType.VIDEO)
                            .putExtra("subject_id", subjectItem)
                    )
                } else {
                    // The player receives the YouTube id for playback and the server-side video id
                    // and title separately.
                    startActivity(
                        Intent(this@Orbit12VideoListActivity, Orbit13YoutubePlayerActivity::class.java)
                            .putExtra("youtube_video_id", chapterSubItem.youtubeVideoId)
                            .putExtra("video_db_id", chapterSubItem.videoID)
                            .putExtra("video_name", chapterSubItem.videoName)
                    )
                }
            }

            // The "more" tile gets its own background, an add icon and padding in place of a
            // thumbnail.
            if (chapterSubItem.videoID == "more") {
                holder.itemView.background = ContextCompat.getDrawable(this@Orbit12VideoListActivity, R.drawable.v2_layout_back_exam_right)
                holder.videoTitleTextView.text = chapterSubItem.videoName
                holder.courseIV.setImageDrawable(ContextCompat.getDrawable(this@Orbit12VideoListActivity, R.drawable.v2_add_button))

                val padding = UtilityFunctions.dpToPx(15, this@Orbit12VideoListActivity)
                // The padding is 15 dp on the sides and 30 dp on top, with no bottom padding.
                holder.courseIV.setPadding(padding, padding * 2, padding, 0)
            } else {
                // Holders inside a strip are reused, so the background and padding set for a
                // "more" tile must be reset here for normal tiles.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(this@Orbit12VideoListActivity, R.color.white))
                holder.videoTitleTextView.text = chapterSubItem.videoName
                holder.courseIV.setPadding(0, 0, 0, 0)

                // The thumbnail URL comes from a string resource formatted with the YouTube id.
                // The first attempt reads only Picasso's cache, through NetworkPolicy.OFFLINE.
                Picasso.get().load(getString(R.string.youtube_thumbnail, chapterSubItem.youtubeVideoId))
                    .centerCrop()
                    .resize(250, 220)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.courseIV, object : Callback {
                        // The second request has no offline policy and shows classroom_template if
                        // it also fails.
                        override fun onError(e: Exception) {
                            // Try loading from network if offline cache fails
                            Picasso.get().load(getString(R.string.youtube_thumbnail, chapterSubItem.youtubeVideoId))
                                .centerCrop()
                                .resize(250, 220)
                                .error(R.drawable.classroom_template)
                                .into(holder.courseIV)
                        }
                        // A cache hit needs no further work.
                        override fun onSuccess() {}
                    })
            }
        }

        /**
         * This is zero until setData gives the strip its chapter's list.
         */
        override fun getItemCount(): Int = chapterSubItemList.size
    }
}
