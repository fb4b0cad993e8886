/*
 * Shows one chapter's videos or study materials in a three-column grid and loads more of them from
 * the server as the user scrolls. onCreate reads the chapter, subject, class and content type from
 * the launching intent, sets up the grid and a scroll listener, and starts the first request.
 * After that, the listener starts each further request when the last visible cell is within five
 * of the end. Four task classes are chosen by content type and by the stored account type; each
 * posts the same paging parameters to its own endpoint and appends the parsed rows to the
 * chapter's item list, which the adapter reads directly. The isloading flag, the isfinished flag
 * and the pageCount offset are shared by the listener and the tasks, so a new request waits for
 * the previous reply and paging stops after an empty one.
 */
package com.zenbevex.views

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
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

/**
 * Keeps no list of its own. The list owned by chapterMasItem is both the adapter's data and the
 * target of every task's appends, so each append must be followed by an insert notification on
 * viewAdapter.
 */
class Orbit25ChapterListActivity : AppCompatActivity() {

    private lateinit var itemListRecyclerView: RecyclerView
    private lateinit var mainConstraintLayout: ConstraintLayout
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var no_data_text_view: TextView
    private lateinit var backIV: ImageView
    /**
     * Replaced in onCreate by the intent's "type" extra. Any value other than VIDEO is treated as
     * study material in both the request choice and the adapter.
     */
    private var type = Constants.ContentType.VIDEO

    /**
     * Declared with a star projection so the tasks can call notifyItemRangeInserted on it. It is
     * always the ItemListAdapter built in onCreate.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: GridLayoutManager
    /**
     * Comes from the intent, and its item list grows as pages arrive. It stays null if the extra
     * is missing, in which case the adapter reports zero cells.
     */
    private var chapterMasItem: ChapterMasItem? = null
    private var subjectItem: SubjectItem? = null
    /**
     * Sent as class_id. If it is still null, toString yields the text "null".
     */
    private var classID: String? = null
    /**
     * True from the moment a request is queued until that task's onPostExecute runs, whatever the
     * reply.
     */
    private var isloading = false
    /**
     * Set only when a successful reply carries an empty data array. After that the scroll listener
     * never requests again for this activity.
     */
    private var isfinished = false

    /**
     * Counts the items already held rather than pages, and is sent as page_no. It starts at the
     * size of the list the chapter arrived with and grows by each reply's length: 12 held items
     * plus a reply of 10 makes the next page_no 22.
     */
    private var pageCount = 0

    private lateinit var chapterNameTV : TextView
    private lateinit var filesTV : TextView

    /**
     * The intent is read before anything else so that type and pageCount are known before the
     * first request. The views are looked up before any task can touch no_data_text_view.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit25_chapter_list)

        // A missing or wrongly typed extra throws at a !! or a cast and is caught here. Back
        // navigation is requested, but the rest of onCreate still runs with whichever fields were
        // set before the failure.
        try {
            type = intent.getStringExtra("type")!!
            chapterMasItem = intent.getSerializableExtra("chapter_item") as ChapterMasItem
            subjectItem = intent.getSerializableExtra("subject_id") as SubjectItem
            classID = intent.getStringExtra("class_id")!!

            // Items the chapter already carries count as loaded, so the first request asks for
            // what follows them.
            pageCount = chapterMasItem?.getVideoItemList()?.size ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            onBackPressedDispatcher.onBackPressed()
        }

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        itemListRecyclerView = findViewById(R.id.itemListRecyclerView)
        mainConstraintLayout = findViewById(R.id.mainConstraintLayout)
        chapterNameTV = findViewById(R.id.chapterNameTV)
        filesTV = findViewById(R.id.filesTV)
        no_data_text_view = findViewById(R.id.no_data_text_view)
        backIV = findViewById(R.id.backIV)

        backIV.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Three columns, stacked vertically. Because findLastVisibleItemPosition works on cells,
        // the threshold below counts cells, not rows.
        viewManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        viewAdapter = ItemListAdapter()

        itemListRecyclerView.setHasFixedSize(true)
        itemListRecyclerView.layoutManager = viewManager
        itemListRecyclerView.adapter = viewAdapter

        chapterNameTV.text = chapterMasItem?.getChapterName()
        // Uses the chapter's own count, not the loaded list size, so the label does not change as
        // pages arrive. If chapterMasItem is null it reads "null Files".
        filesTV.text = "${chapterMasItem?.getVideoCount()} Files"

        val scrollListener: RecyclerView.OnScrollListener = object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount: Int = viewManager.getItemCount()
                val lastVisibleItemPosition: Int = viewManager.findLastVisibleItemPosition()
                // With 30 items and position 25 as the last visible, 25 + 5 >= 30 starts a
                // request. With an empty grid, findLastVisibleItemPosition gives
                // RecyclerView.NO_POSITION (-1), and 4 >= 0 still passes.
                if (lastVisibleItemPosition + 5 >= totalItemCount) {
                    if(!isfinished) {
                        // While offline, each scroll callback near the end shows the error
                        // snackbar again, since no flag limits it.
                        if (ConnectionDetector.isConnected(this@Orbit25ChapterListActivity)) {
                            if(!isloading) {
                                // This is set before the request starts, so further scroll
                                // callbacks during the request do not start a second one. It is
                                // cleared in onPostExecute when the reply arrives.
                                isloading = true

                                // Requests started by scrolling pass false, so no progress dialog
                                // covers the grid during paging.
                                if(type == Constants.ContentType.VIDEO) {

                                    // PREFS_ACCOUNT_TYPE falls back to DEMO when nothing is
                                    // stored, so a missing value selects the demo endpoints.
                                    if(sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {

                                        GetMoreAllVideoList(false).execute()
                                    } else {
                                        GetMoreDemoVideoList(false).execute()
                                    }
                                } else {

                                    if(sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {

                                        GetMoreAllStudyMaterialsList(false).execute()
                                    } else {
                                        GetMoreDemoStudyMaterialsList(false).execute()
                                    }
                                }
                            }
                        } else {
                            ConnectionDetector.errorSnackbar(mainConstraintLayout, this@Orbit25ChapterListActivity)
                        }
                    }
                }

                super.onScrolled(recyclerView, dx, dy)
            }
        }
        itemListRecyclerView.addOnScrollListener(scrollListener)

        // When offline, nothing is queued and isloading stays false, so a later scroll callback
        // near the end can still fetch the first page.
        if(ConnectionDetector.isConnected(this)) {
            // Set as for a scroll's request, so the first layout's scroll callback does not send a second one.
            isloading = true
            // Account type 1 loads the full lists, any other type the demo lists
            if(type == Constants.ContentType.VIDEO) {
                if(sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
                    // Only this first request passes true and shows the progress dialog.
                    GetMoreAllVideoList(true).execute()
                } else {
                    GetMoreDemoVideoList(true).execute()
                }
            } else {
                if(sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
                    GetMoreAllStudyMaterialsList(true).execute()
                } else {
                    GetMoreDemoStudyMaterialsList(true).execute()
                }
            }
        } else {
            ConnectionDetector.errorSnackbar(mainConstraintLayout, this)
        }
    }

    /**
     * The four task classes differ only in endpoint and in which JSON field fills the YouTube id
     * slot. doInBackground builds the post parameters and makes the request, and onPostExecute
     * applies the reply to the list, the views and the paging flags.
     */
    private inner class GetMoreAllVideoList(val showLoading: Boolean) : AsyncTaskCoroutine<Void?, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit25ChapterListActivity)
            }
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val postParams: MutableMap<String, String> = java.util.HashMap()

            // User id and token are read from preferences on every request, with an empty string
            // when none is stored.
            postParams["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            postParams["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            postParams["class_id"] = classID.toString()
            // A null subjectItem is sent as the text "null".
            postParams["subject_id"] = subjectItem?.getSubjectID().toString()
            postParams["chapter_id"] = chapterMasItem?.getChapterId().toString()
            // The count of items held, so the server receives an offset rather than a page index.
            postParams["page_no"] = pageCount.toString()
            postParams["page_size"] = Constants.PAGE_SIZE.toString()

            // A null result is handled in onPostExecute, which then only closes the dialog and
            // clears isloading.
            return(jsonParser.makeHttpRequest("https://learning-app.example/api/student/get_more_all_video_list", "POST", postParams))
        }

        override fun onPostExecute(result: JSONObject?) {
            // These two steps come before any check, so they happen for a null reply, a failure
            // status and a JSON error alike. Without them a failed reply would block all later
            // requests.
            UtilityFunctions.dismissProgressDialog()
            isloading = false
            if(result != null) {
                try {
                    if (result.getBoolean("status")) {/*Success Data retrieved successfully*/
                        // If data is not an array, getJSONArray throws, and the catch below only
                        // logs it; nothing is appended.
                        val dataArray = result.getJSONArray("data")

                        // The list size before the append, which is the position of the first new
                        // cell.
                        var idx = chapterMasItem?.getVideoItemList()?.size ?: 0
                        // Grows by the number of rows received, even when chapterMasItem is null
                        // and nothing is stored.
                        pageCount += dataArray.length()

                        for(i in 0 until dataArray.length()) {

                            val item = ChapterSubItem()
                            // getString throws JSONException on a missing key, which ends the loop
                            // early; the catch below only logs it.
                            item.setVideoID(dataArray.getJSONObject(i).getString("id").trim())
                            item.setVideoName(dataArray.getJSONObject(i).getString("title").trim())
                            // The video_id field goes into the YouTube id slot, which the adapter
                            // uses for both the thumbnail and the player.
                            item.setYoutubeVideoId(dataArray.getJSONObject(i).getString("video_id").trim())
                            item.setUploadedDate(dataArray.getJSONObject(i).getString("uploaded_date").trim())

                            chapterMasItem?.getVideoItemList()?.add(item)
                        }

                        // The no-data text is shown only when the whole list is empty after the
                        // append, so an empty later page leaves it hidden.
                        if (chapterMasItem?.getVideoItemList()?.size == 0) {
                            no_data_text_view.visibility = View.VISIBLE
                        } else {
                            no_data_text_view.visibility = View.GONE
                        }

                        // Notifies exactly the appended range. With zero rows, nothing changes in
                        // the grid.
                        viewAdapter.notifyItemRangeInserted(idx, dataArray.length())

                        // An empty page is the only signal that ends paging.
                        if(dataArray.length() == 0) {
                            isfinished = true
                        }

                        // Runs only when rows were appended to a list that already had some. With
                        // idx 20 it scrolls to position 16, bringing cells from just before the
                        // new ones into view.
                        if(idx < (chapterMasItem?.getVideoItemList()?.size ?: 0)) {
                            if(idx > 0) {
                                viewManager.scrollToPosition(idx - 4)
                            }
                        }
                    } else {
                        // A failure status whose data is "token_expired" shows the server message.
                        // Its button opens the login screen and calls finishAffinity, which closes
                        // this activity and those below it in the task with the same affinity.
                        if(result.getString("data") == "token_expired") { /*Logout*/
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, false, {
                                startActivity(Intent(this@Orbit25ChapterListActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            }, {
                            })
                        } else {    /*Result Status is False*/
                            // Any other failure only shows the server message. isfinished stays
                            // false, so the next scroll near the end tries again.
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, true, {
                            }, {
                            })
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Used for study materials with a STUDENT account. It sends the same parameters as the video
     * task to a different endpoint.
     */
    private inner class GetMoreAllStudyMaterialsList(val showLoading: Boolean) : AsyncTaskCoroutine<Void?, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit25ChapterListActivity)
            }
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val postParams: MutableMap<String, String> = java.util.HashMap()

            postParams["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            postParams["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            postParams["class_id"] = classID.toString()
            postParams["subject_id"] = subjectItem?.getSubjectID().toString()
            postParams["chapter_id"] = chapterMasItem?.getChapterId().toString()
            // Shares pageCount with the video tasks, but only one content type is ever used per
            // activity, since type is fixed in onCreate.
            postParams["page_no"] = pageCount.toString()
            postParams["page_size"] = Constants.PAGE_SIZE.toString()

            return(jsonParser.makeHttpRequest("https://learning-app.example/api/student/get_more_all_study_materials_list", "POST", postParams))
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            isloading = false
            if(result != null) {
                try {
                    if (result.getBoolean("status")) {/*Success Data retrieved successfully*/
                        val dataArray = result.getJSONArray("data")

                        var idx = chapterMasItem?.getVideoItemList()?.size ?: 0
                        pageCount += dataArray.length()

                        for(i in 0 until dataArray.length()) {

                            val item = ChapterSubItem()
                            item.setVideoID(dataArray.getJSONObject(i).getString("id").trim())
                            item.setVideoName(dataArray.getJSONObject(i).getString("title").trim())
                            // The file_name field fills the YouTube id slot. The adapter later
                            // appends it to its base address to form the pdf_url extra.
                            item.setYoutubeVideoId(dataArray.getJSONObject(i).getString("file_name").trim())
                            item.setUploadedDate(dataArray.getJSONObject(i).getString("uploaded_date").trim())

                            chapterMasItem?.getVideoItemList()?.add(item)
                        }

                        // As in the video task, this checks the whole list, not only this reply.
                        if (chapterMasItem?.getVideoItemList()?.size == 0) {
                            no_data_text_view.visibility = View.VISIBLE
                        } else {
                            no_data_text_view.visibility = View.GONE
                        }

                        viewAdapter.notifyItemRangeInserted(idx, dataArray.length())

                        if(dataArray.length() == 0) {
                            isfinished = true
                        }

                        if(idx < (chapterMasItem?.getVideoItemList()?.size ?: 0)) {
                            if(idx > 0) {
                                // With idx 9 this scrolls to position 5, two rows up in the
                                // three-column grid.
                                viewManager.scrollToPosition(idx - 4)
                            }
                        }
                    } else {
                        if(result.getString("data") == "token_expired") { /*Logout*/
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, false, {
                                startActivity(Intent(this@Orbit25ChapterListActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            }, {
                            })
                        } else {    /*Result Status is False*/
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, true, {
                            }, {
                            })
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Used for videos when the stored account type is anything other than STUDENT. Parsing matches
     * GetMoreAllVideoList, with video_id in the YouTube id slot.
     */
    private inner class GetMoreDemoVideoList(val showLoading: Boolean) : AsyncTaskCoroutine<Void?, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit25ChapterListActivity)
            }
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val postParams: MutableMap<String, String> = java.util.HashMap()

            postParams["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            postParams["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            postParams["class_id"] = classID.toString()
            postParams["subject_id"] = subjectItem?.getSubjectID().toString()
            postParams["chapter_id"] = chapterMasItem?.getChapterId().toString()
            // Demo requests page by the same item offset as the full ones.
            postParams["page_no"] = pageCount.toString()
            postParams["page_size"] = Constants.PAGE_SIZE.toString()

            return(jsonParser.makeHttpRequest("https://learning-app.example/api/student/get_more_demo_video_list", "POST", postParams))
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            isloading = false
            if(result != null) {
                try {
                    if (result.getBoolean("status")) {/*Success Data retrieved successfully*/
                        val dataArray = result.getJSONArray("data")

                        var idx = chapterMasItem?.getVideoItemList()?.size ?: 0
                        pageCount += dataArray.length()

                        for(i in 0 until dataArray.length()) {

                            val item = ChapterSubItem()
                            item.setVideoID(dataArray.getJSONObject(i).getString("id").trim())
                            item.setVideoName(dataArray.getJSONObject(i).getString("title").trim())
                            // As in GetMoreAllVideoList, this value drives both the thumbnail and
                            // the player.
                            item.setYoutubeVideoId(dataArray.getJSONObject(i).getString("video_id").trim())
                            item.setUploadedDate(dataArray.getJSONObject(i).getString("uploaded_date").trim())

                            chapterMasItem?.getVideoItemList()?.add(item)
                        }

                        if (chapterMasItem?.getVideoItemList()?.size == 0) {
                            no_data_text_view.visibility = View.VISIBLE
                        } else {
                            no_data_text_view.visibility = View.GONE
                        }

                        viewAdapter.notifyItemRangeInserted(idx, dataArray.length())

                        if(dataArray.length() == 0) {
                            // From here on, scrolling no longer queues demo requests either.
                            isfinished = true
                        }

                        if(idx < (chapterMasItem?.getVideoItemList()?.size ?: 0)) {
                            if(idx > 0) {
                                viewManager.scrollToPosition(idx - 4)
                            }
                        }
                    } else {
                        if(result.getString("data") == "token_expired") { /*Logout*/
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, false, {
                                startActivity(Intent(this@Orbit25ChapterListActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            }, {
                            })
                        } else {    /*Result Status is False*/
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, true, {
                            }, {
                            })
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Used for study materials when the account type is not STUDENT. Parsing matches
     * GetMoreAllStudyMaterialsList, reading file_name into the YouTube id slot.
     */
    private inner class GetMoreDemoStudyMaterialsList(val showLoading: Boolean) : AsyncTaskCoroutine<Void?, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit25ChapterListActivity)
            }
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val postParams: MutableMap<String, String> = java.util.HashMap()

            postParams["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            postParams["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            postParams["class_id"] = classID.toString()
            postParams["subject_id"] = subjectItem?.getSubjectID().toString()
            postParams["chapter_id"] = chapterMasItem?.getChapterId().toString()
            // The same offset rule applies here: items held, not a page index.
            postParams["page_no"] = pageCount.toString()
            postParams["page_size"] = Constants.PAGE_SIZE.toString()

            return(jsonParser.makeHttpRequest("https://learning-app.example/api/student/get_more_demo_study_materials_list", "POST", postParams))
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            isloading = false
            if(result != null) {
                try {
                    if (result.getBoolean("status")) {/*Success Data retrieved successfully*/
                        val dataArray = result.getJSONArray("data")

                        var idx = chapterMasItem?.getVideoItemList()?.size ?: 0
                        pageCount += dataArray.length()

                        for(i in 0 until dataArray.length()) {

                            val item = ChapterSubItem()
                            item.setVideoID(dataArray.getJSONObject(i).getString("id").trim())
                            item.setVideoName(dataArray.getJSONObject(i).getString("title").trim())
                            item.setYoutubeVideoId(dataArray.getJSONObject(i).getString("file_name").trim())
                            item.setUploadedDate(dataArray.getJSONObject(i).getString("uploaded_date").trim())

                            chapterMasItem?.getVideoItemList()?.add(item)
                        }

                        if (chapterMasItem?.getVideoItemList()?.size == 0) {
                            no_data_text_view.visibility = View.VISIBLE
                        } else {
                            no_data_text_view.visibility = View.GONE
                        }

                        viewAdapter.notifyItemRangeInserted(idx, dataArray.length())

                        // Again, only an empty successful reply stops paging. A failure status
                        // leaves paging open.
                        if(dataArray.length() == 0) {
                            isfinished = true
                        }

                        if(idx < (chapterMasItem?.getVideoItemList()?.size ?: 0)) {
                            if(idx > 0) {
                                viewManager.scrollToPosition(idx - 4)
                            }
                        }
                    } else {
                        if(result.getString("data") == "token_expired") { /*Logout*/
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, false, {
                                startActivity(Intent(this@Orbit25ChapterListActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            }, {
                            })
                        } else {    /*Result Status is False*/
                            val message = result.getString("message")
                            val firstButtonText = getString(R.string.ok)
                            UtilityFunctions.showAlertOnActivity(this@Orbit25ChapterListActivity, message, firstButtonText, "", false, true, {
                            }, {
                            })
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads the chapter's live list by position with no copy of its own, so the ranges the tasks
     * notify line up with list indices.
     */
    inner class ItemListAdapter() : RecyclerView.Adapter<ItemListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_orbit25_chapter_list, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Null only when chapterMasItem is null, and in that case getItemCount is zero, so
            // this is not reached.
            val item = chapterMasItem?.getVideoItemList()?.get(position)

            if (item != null) {
                holder.itemTitleTextView.text = item.getVideoName()
                // The click listener is set again on every bind so that it holds the item now
                // shown in this recycled holder.
                holder.itemView.setOnClickListener {

                    // Videos open the player with the YouTube id, the server id and the title.
                    // Anything else opens the material viewer.
                    if(type == Constants.ContentType.VIDEO) {

                        startActivity(
                            Intent(
                                this@Orbit25ChapterListActivity,
                                Orbit13YoutubePlayerActivity::class.java
                            )
                                .putExtra("youtube_video_id", item.getYoutubeVideoId())
                                .putExtra("video_db_id", item.getVideoID())
                                .putExtra("video_name", item.getVideoName())
                        )
                    } else {
                        // For materials, the stored file name is appended to a fixed base address
                        // to make pdf_url, and the title goes in as file_name.
                        startActivity(
                            Intent(
                                this@Orbit25ChapterListActivity,
                                Orbit16ShowMaterialActivity::class.java
                            )
                                .putExtra("pdf_url", "https://learning-app.example/${item.getYoutubeVideoId()}")
                                .putExtra("file_name", item.getVideoName())
                        )
                    }
                }
                // A thumbnail is loaded only for videos. Study material cells get no image from
                // this method.
                if(type == Constants.ContentType.VIDEO) {
                    // The first attempt uses NetworkPolicy.OFFLINE, so Picasso serves the
                    // thumbnail only from its caches. The image is center-cropped to 250 by 220.
                    Picasso.get().load(getString(R.string.youtube_thumbnail, item.getYoutubeVideoId())).centerCrop().resize(250, 220).networkPolicy(
                        NetworkPolicy.OFFLINE).into(
                        holder.itemIconImageView, object : Callback {
                            override fun onSuccess() {
                            }

                            // On a cache miss, the same URL is loaded again with the network
                            // allowed. If that also fails, classroom_template is shown instead.
                            override fun onError(e: Exception) {
                                Picasso.get().load(getString(R.string.youtube_thumbnail, item.getYoutubeVideoId())).centerCrop().resize(250, 220).error(R.drawable.classroom_template)
                                    .into(holder.itemIconImageView)
                            }
                        })
                }
            }
        }

        override fun getItemCount(): Int {
            // Follows the live list size, so it already includes a page's rows when the tasks send
            // their insert notification.
            return chapterMasItem?.getVideoItemList()?.size ?: 0
        }

        /**
         * Looks up the icon and title views once per inflated cell, so each bind reuses them.
         */
        inner class ViewHolder (v: View) : RecyclerView.ViewHolder(v) {

            var itemIconImageView: ImageView = v.findViewById(R.id.itemIconImageView)
            var itemTitleTextView: TextView = v.findViewById(R.id.itemTitleTextView)
        }
    }
}
