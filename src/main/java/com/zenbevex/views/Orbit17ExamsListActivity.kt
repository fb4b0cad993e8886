/*
 * Shows a student's exams in two tabs, upcoming and completed, each with its own list,
 * RecyclerView, adapter and paged server fetch. onCreate wires the views and scroll listeners and
 * starts both fetches at once. Each fetch task posts the stored user id and token with an offset
 * equal to the list's current size, appends the parsed Exam items and updates the empty-state text
 * the tabs share. Per-list loading and finished flags gate the further fetches started when
 * scrolling nears the end. Starting an exam sets a flag that makes onResume clear and refetch both
 * lists.
 */
package com.zenbevex.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbevex.R
import com.zenbevex.model.Exam
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject

class Orbit17ExamsListActivity : AppCompatActivity() {

    private lateinit var backIV: ImageView
    private lateinit var button_upcoming: Button
    private lateinit var button_completed: Button
    private lateinit var no_data_text_view: TextView

    private lateinit var examListPendingRecyclerView: RecyclerView
    private lateinit var examLisCompleteRecyclerView: RecyclerView
    private lateinit var examsListConstraintLayout: ConstraintLayout

    private lateinit var viewAdapterPending: RecyclerView.Adapter<*>
    private lateinit var viewManagerPending: LinearLayoutManager

    private lateinit var viewAdapterComplete: RecyclerView.Adapter<*>
    private lateinit var viewManagerComplete: LinearLayoutManager

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Backs ExamsListCompleteAdapter. Each GetCompletedExams reply is appended here, and only
     * onCreate and onResume replace it with an empty list.
     */
    private var examsListComplete = arrayListOf<Exam>()
    private var examsListUpcoming = arrayListOf<Exam>()
    /**
     * True while a fetch for that list is in flight. It is set before execute() and cleared in
     * that task's onPostExecute, whatever the reply was.
     */
    private var isLoadingComplete = false
    private var isLoadingUpcoming = false
    /**
     * Set once a reply returns fewer than Constants.PAGE_SIZE items. The scroll listener then
     * stops asking for more, and only onResume clears it.
     */
    private var isfinishedComplete = false
    private var isfinishedUpcoming = false
    /**
     * Names the visible tab. The buttons and the fetch tasks read it to decide which RecyclerView
     * is shown and whether they may change no_data_text_view.
     */
    private var type = Constants.ExamStat.UPCOMING
    /**
     * Set when a pending exam's take button opens the attend screen, so the next onResume knows to
     * reload both lists.
     */
    private var gotoTakeExam = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit17_exams_list)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        try {
            // A missing extra makes getStringExtra return null, and the cast to String then
            // throws. The catch leaves type at its UPCOMING default.
            type = intent.getStringExtra("type") as String
        } catch (e: Exception) {
            e.printStackTrace()
        }

        backIV = findViewById(R.id.backIV)
        no_data_text_view = findViewById(R.id.no_data_text_view)

        examListPendingRecyclerView = findViewById(R.id.examListPendingRecyclerView)
        examLisCompleteRecyclerView = findViewById(R.id.examLisCompleteRecyclerView)

        button_upcoming = findViewById(R.id.button_upcoming)
        button_completed = findViewById(R.id.button_completed)

        examsListConstraintLayout = findViewById(R.id.examsListConstraintLayout)


        backIV.setOnClickListener {
            finish()
        }

        viewManagerPending = LinearLayoutManager(this)
        viewAdapterPending = ExamsListPendingAdapter()
        examListPendingRecyclerView.setHasFixedSize(true)
        examListPendingRecyclerView.layoutManager = viewManagerPending
        examListPendingRecyclerView.adapter = viewAdapterPending
        examListPendingRecyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val totalItemCount = viewManagerPending.itemCount
                        val lastVisibleItemPosition = viewManagerPending.findLastVisibleItemPosition()
                        // Asks for the next page when the last visible row is within five rows of
                        // the end. For example, with 20 rows loaded and row 15 visible, 15 + 5 >=
                        // 20 starts a fetch.
                        if (lastVisibleItemPosition + 5 >= totalItemCount) {
                            if (!isfinishedUpcoming) {
                                if (ConnectionDetector.isConnected(this@Orbit17ExamsListActivity)) {
                                    // isLoadingUpcoming is set before the task starts, so repeated
                                    // onScrolled calls during one fetch cannot start a second
                                    // request. The task clears it when its reply arrives.
                                    if (!isLoadingUpcoming) {
                                        isLoadingUpcoming = true
                                        GetPendingExams(false).execute()
                                    }
                                } else {
                                    // When offline, each scroll event that reaches the threshold
                                    // shows the error snackbar again, and no request is made.
                                    ConnectionDetector.errorSnackbar(examsListConstraintLayout, this@Orbit17ExamsListActivity)
                                }
                            }
                        }
                        super.onScrolled(recyclerView, dx, dy)
                    }
                }
        )

        viewManagerComplete = LinearLayoutManager(this)
        viewAdapterComplete = ExamsListCompleteAdapter()
        examLisCompleteRecyclerView.setHasFixedSize(true)
        examLisCompleteRecyclerView.layoutManager = viewManagerComplete
        examLisCompleteRecyclerView.adapter = viewAdapterComplete
        examLisCompleteRecyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val totalItemCount = viewManagerComplete.itemCount
                        val lastVisibleItemPosition = viewManagerComplete.findLastVisibleItemPosition()
                        // Uses the same near-end test and loading-flag gate as the upcoming list,
                        // but for completed exams.
                        if (lastVisibleItemPosition + 5 >= totalItemCount) {
                            if (!isfinishedComplete) {
                                if (ConnectionDetector.isConnected(this@Orbit17ExamsListActivity)) {
                                    if (!isLoadingComplete) {
                                        isLoadingComplete = true
                                        GetCompletedExams(false).execute()
                                    }
                                } else {
                                    ConnectionDetector.errorSnackbar(examsListConstraintLayout, this@Orbit17ExamsListActivity)
                                }
                            }
                        }
                        super.onScrolled(recyclerView, dx, dy)
                    }
                }
        )

        // Both lists are fetched right away, so switching tabs later needs no request. Setting
        // both loading flags first keeps the scroll listeners from starting duplicate first-page
        // requests.
        if (ConnectionDetector.isConnected(this)) {
            examsListComplete = arrayListOf()
            examsListUpcoming = arrayListOf()
            isLoadingComplete = true
            isLoadingUpcoming = true
            // Only the task for the tab named by the intent gets true, so at most one progress
            // dialog is shown at startup.
            if (type == Constants.ExamStat.UPCOMING) {
                GetPendingExams(true).execute()
                GetCompletedExams(false).execute()

                // INVISIBLE rather than GONE keeps the hidden RecyclerView in the layout. Only its
                // visibility changes when the tabs swap.
                examLisCompleteRecyclerView.visibility = View.INVISIBLE
                examListPendingRecyclerView.visibility = View.VISIBLE

                button_upcoming.background = ContextCompat.getDrawable(this, R.drawable.v2_button_rounded03)
                button_completed.setBackgroundColor(Color.TRANSPARENT)
            } else {
                GetPendingExams(false).execute()
                GetCompletedExams(true).execute()
                examLisCompleteRecyclerView.visibility = View.VISIBLE
                examListPendingRecyclerView.visibility = View.INVISIBLE
                button_completed.background = ContextCompat.getDrawable(this, R.drawable.v2_button_rounded03)
                button_upcoming.setBackgroundColor(Color.TRANSPARENT)
            }

        } else {
            // Offline at startup, no fetch runs and both lists stay empty until onResume reloads
            // them after an exam or the activity is reopened.
            ConnectionDetector.errorSnackbar(examsListConstraintLayout, this)
        }

        // Switching tabs only swaps which RecyclerView and empty text are visible and restyles the
        // buttons. No data is refetched, and tapping the active tab does nothing.
        button_upcoming.setOnClickListener {
            if (type == Constants.ExamStat.COMPLETED) {
                type = Constants.ExamStat.UPCOMING
                no_data_text_view.visibility = if (examsListUpcoming.isEmpty()) View.VISIBLE else View.GONE
                examLisCompleteRecyclerView.visibility = View.INVISIBLE
                examListPendingRecyclerView.visibility = View.VISIBLE
                button_upcoming.background = ContextCompat.getDrawable(this, R.drawable.v2_button_rounded03)
                button_completed.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        button_completed.setOnClickListener {
            if (type == Constants.ExamStat.UPCOMING) {
                type = Constants.ExamStat.COMPLETED
                no_data_text_view.visibility = if (examsListComplete.isEmpty()) View.VISIBLE else View.GONE
                examLisCompleteRecyclerView.visibility = View.VISIBLE
                examListPendingRecyclerView.visibility = View.INVISIBLE
                button_completed.background = ContextCompat.getDrawable(this, R.drawable.v2_button_rounded03)
                button_upcoming.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }


    /**
     * onResume also runs right after onCreate, but gotoTakeExam is still false then, so the first
     * load is never doubled. After an exam, both lists restart from offset 0. Only the completed
     * fetch shows a dialog, and the current tab is left as it was.
     */
    override fun onResume() {
        super.onResume()
        if (gotoTakeExam) {
            gotoTakeExam = false
            examsListComplete = arrayListOf()
            examsListUpcoming = arrayListOf()
            isLoadingComplete = true
            isLoadingUpcoming = true
            // Clearing the finished flags lets paging resume on the freshly emptied lists.
            isfinishedComplete = false
            isfinishedUpcoming = false
            GetPendingExams(false).execute()
            GetCompletedExams(true).execute()
        }
    }


    /**
     * Binds examsListUpcoming rows into item_orbit17_exam_list. getItemCount reads the list
     * directly, so callers must call notifyDataSetChanged after changing it, as the fetch task
     * does.
     */
    inner class ExamsListPendingAdapter : RecyclerView.Adapter<ExamsListPendingAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_orbit17_exam_list, parent, false)
            return ViewHolder(view)
        }

        /**
         * The layout is shared with the completed adapter, so every bind sets the visibility of
         * the duration, total and score sections explicitly. Otherwise a recycled view would keep
         * the other adapter's layout.
         */
        override fun onBindViewHolder(holder: ExamsListPendingAdapter.ViewHolder, @SuppressLint("RecyclerView") position: Int) {

            holder.titleTV.text = examsListUpcoming[position].title.trim()
            holder.subjectTV.text = examsListUpcoming[position].subject_name.trim()
            holder.durationTV.text = "${examsListUpcoming[position].exam_duration.trim()} min"
            // questions_count is stored as text and shown as a whole number. toInt() throws if the
            // server sends anything else.
            holder.totalTV.text = "${examsListUpcoming[position].questions_count.toInt()}"
            // For pending exams, the date field shows the valid_from text as received.
            holder.datetimeTV.text = examsListUpcoming[position].valid_from

            holder.durationLL.visibility = View.VISIBLE
            holder.totalLL.visibility = View.VISIBLE
            holder.scoredLL.visibility = View.GONE


            holder.actionButton.background = ContextCompat.getDrawable(this@Orbit17ExamsListActivity, R.drawable.v2_button_rounded_exam_fail)
            holder.actionButton.text = getString(R.string.take_exam)

            // The listener captures position at bind time and reads the list entry when tapped.
            // The Exam is passed as the "exam_class" extra.
            holder.actionButton.setOnClickListener {
                // Set before startActivity so the flag is in place when this activity resumes.
                gotoTakeExam = true
                startActivity(Intent(this@Orbit17ExamsListActivity, Orbit19AttendExamActivity::class.java)
                        .putExtra("exam_class", examsListUpcoming[position]))
            }

        }

        override fun getItemCount() = examsListUpcoming.size

        /**
         * Looks up the row's views once per inflated item. The scored text view is never bound by
         * this adapter, so it is not held here.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var titleTV = v.findViewById(R.id.titleTV) as TextView
            var subjectTV = v.findViewById(R.id.subjectTV) as TextView

            var durationLL = v.findViewById(R.id.durationLL) as LinearLayout
            var durationTV = v.findViewById(R.id.durationTV) as TextView

            var totalLL = v.findViewById(R.id.totalLL) as LinearLayout
            var totalTV = v.findViewById(R.id.totalTV) as TextView

            var scoredLL = v.findViewById(R.id.scoredLL) as LinearLayout
            var datetimeTV = v.findViewById(R.id.datetimeTV) as TextView
            var actionButton = v.findViewById(R.id.actionButton) as Button

        }
    }

    /**
     * Binds examsListComplete rows into the same item layout as the pending adapter. It swaps the
     * duration and total sections for a score, shows a pass/fail button and shows the review
     * button.
     */
    inner class ExamsListCompleteAdapter : RecyclerView.Adapter<ExamsListCompleteAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_orbit17_exam_list, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ExamsListCompleteAdapter.ViewHolder, @SuppressLint("RecyclerView") position: Int) {

            holder.titleTV.text = examsListComplete[position].title.trim()
            holder.subjectTV.text = examsListComplete[position].subject_name.trim()
            holder.durationTV.text = "${examsListComplete[position].exam_duration.trim()} min"
            holder.totalTV.text = "${examsListComplete[position].questions_count.toInt()}"

            holder.durationLL.visibility = View.GONE
            holder.totalLL.visibility = View.GONE
            holder.scoredLL.visibility = View.VISIBLE
            holder.resultButton.visibility = View.VISIBLE

            // A "null" date, org.json's text for a JSON null, is treated as not attended. The row
            // then shows a not-attended label, and its action button opens the leaderboard instead
            // of the result.
            if (examsListComplete[position].date == "null") {
                holder.datetimeTV.text = getString(R.string.not_attended)
            } else {

                holder.datetimeTV.text = examsListComplete[position].date
            }
            try {
                // Maximum score is correct_mark times questions_count. For example, correct_mark
                // "2" and questions_count "10" give a total of 20.0.
                val total = examsListComplete[position].correct_mark.trim().toDouble() * examsListComplete[position].questions_count.trim().toInt()
                val scored = examsListComplete[position].marks.trim().toDouble()
                val percent = (scored / total) * 100
                // Pass or fail is decided at 40 percent. With a total of 20, marks "7" gives 35
                // and shows fail, and marks "8" gives exactly 40 and shows pass.
                if (percent < 40) {
                    holder.actionButton.background = ContextCompat.getDrawable(this@Orbit17ExamsListActivity, R.drawable.v2_button_rounded_exam_fail)
                    holder.actionButton.text = getString(R.string.fail)
                } else {
                    holder.actionButton.background = ContextCompat.getDrawable(this@Orbit17ExamsListActivity, R.drawable.v2_button_rounded_exam_pass)
                    holder.actionButton.text = getString(R.string.pass)
                }
                // The "0.##" pattern drops trailing zeros and keeps at most two decimals, so 17.5
                // and 20.0 display as "17.5 / 20".
                holder.scoredTV.text = "${DecimalFormat("0.##").format(scored)} / ${DecimalFormat("0.##").format(total)}"
            } catch (e: Exception) {
                val total = examsListComplete[position].correct_mark.trim().toDouble() * examsListComplete[position].questions_count.trim().toInt()
                holder.scoredTV.text = "0 / ${DecimalFormat("0.##").format(total)}"
            }

            // Routing depends on the same "null" date test as the label. An attended exam opens
            // the result screen.
            holder.actionButton.setOnClickListener {
                if (examsListComplete[position].date == "null") {
                    startActivity(Intent(this@Orbit17ExamsListActivity, Orbit23LeaderboardActivity::class.java)
                            .putExtra("exam_class", examsListComplete[position]))
                } else {
                    startActivity(Intent(this@Orbit17ExamsListActivity, Orbit22ShowResultActivity::class.java)
                            .putExtra("exam_class", examsListComplete[position]))
                }
            }

            // Review is offered for every completed row, whether attended or not.
            holder.resultButton.setOnClickListener {
                startActivity(Intent(this@Orbit17ExamsListActivity, Orbit26ExamReviewActivity::class.java)
                        .putExtra("exam_class", examsListComplete[position]))
            }

        }

        override fun getItemCount() = examsListComplete.size

        /**
         * Holds the completed row's views. Unlike the pending holder, it also holds scoredTV and
         * resultButton.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var titleTV = v.findViewById(R.id.titleTV) as TextView
            var subjectTV = v.findViewById(R.id.subjectTV) as TextView

            var durationLL = v.findViewById(R.id.durationLL) as LinearLayout
            var durationTV = v.findViewById(R.id.durationTV) as TextView

            var totalLL = v.findViewById(R.id.totalLL) as LinearLayout
            var totalTV = v.findViewById(R.id.totalTV) as TextView

            var scoredTV = v.findViewById(R.id.scoredTV) as TextView
            var scoredLL = v.findViewById(R.id.scoredLL) as LinearLayout

            var datetimeTV = v.findViewById(R.id.datetimeTV) as TextView
            var actionButton = v.findViewById(R.id.actionButton) as Button
            var resultButton = v.findViewById(R.id.resultButton) as Button

        }
    }


    /**
     * Fetches one page of exams not yet attended and appends it to examsListUpcoming. Callers set
     * isLoadingUpcoming before execute(). showLoading only controls the progress dialog.
     */
    private inner class GetPendingExams(val showLoading: Boolean) : AsyncTaskCoroutine<Void, JSONObject>() {

        /**
         * Runs before the background request. Only the task for the startup tab shows the dialog,
         * while the other task and scroll-triggered fetches load silently.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit17ExamsListActivity)
            }
        }

        /**
         * Builds the POST body from shared preferences and returns the parsed reply, or null when
         * the parser yields none. Null is handled in onPostExecute.
         */
        override fun doInBackground(vararg params: Void): JSONObject? {

            val jsonParser = JsonParser()
            val url = "https://api.example/api/student/get_all_exams_list_not_attend"

            // Request parameters.
            val param = HashMap<String, String>()
            // A missing preference falls back to the default passed here, so the non-null
            // assertion holds.
            param["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            param["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            // page_no carries the number of items already loaded, not a page index. It is 0 for
            // the first request and equals Constants.PAGE_SIZE after one full page.
            param["page_no"] = "${examsListUpcoming.size}"
            param["page_size"] = Constants.PAGE_SIZE.toString()

            return jsonParser.makeHttpRequest(url, "POST", param)

        }

        override fun onPostExecute(result: JSONObject?) {
            // The dialog is dismissed even for tasks that never showed one.
            UtilityFunctions.dismissProgressDialog()
            // Cleared on every outcome, so a failed page can be requested again on the next scroll.
            isLoadingUpcoming = false
            if (result != null) {
                try {
                    // A true status means data is an array of exam objects. getString on a missing
                    // key throws JSONException, which the catch below swallows, keeping only the
                    // items added before the failing one.
                    if (result.getBoolean("status")) {
                        val data = result.getJSONArray("data")
                        // Records the size before appending, so the scroll-back below can tell
                        // whether this page added anything.
                        val lastSize = examsListUpcoming.size
                        for (i in 0 until data.length()) {
                            val item = Exam()

                            item.id = data.getJSONObject(i).getString("id").trim()
                            item.title = data.getJSONObject(i).getString("title").trim()
                            item.class_id = data.getJSONObject(i).getString("class_id").trim()
                            item.subject_id = data.getJSONObject(i).getString("subject_id").trim()
                            item.subject_name = data.getJSONObject(i).getString("subject_name").trim()
                            item.valid_from = data.getJSONObject(i).getString("valid_from").trim()
                            item.exam_duration = data.getJSONObject(i).getString("exam_duration").trim()
                            item.exam_end_date = data.getJSONObject(i).getString("exam_end_date").trim()
                            item.questions_count = data.getJSONObject(i).getString("questions_count").trim()
                            item.correct_mark = data.getJSONObject(i).getString("correct_mark").trim()
                            item.minus_mark = data.getJSONObject(i).getString("minus_mark").trim()
                            item.minus_per = data.getJSONObject(i).getString("minus_per").trim()
                            item.status = data.getJSONObject(i).getString("status").trim()
                            item.status = data.getJSONObject(i).getString("status").trim()
                            item.retry_no = data.getJSONObject(i).getString("retry_no").trim()
                            item.marks = data.getJSONObject(i).getString("marks").trim()
                            item.date = data.getJSONObject(i).getString("date").trim()
                            // org.json returns the text "null" for a JSON null, so an absent score
                            // is stored as "0" to keep the later parse of marks working.
                            if (item.marks == "null") {
                                item.marks = "0"
                            }

                            examsListUpcoming.add(item)
                        }
                        // no_data_text_view is shared by both tabs, so this task sets it only
                        // when its own tab is the active one; switching tabs sets it too.
                        val size = examsListUpcoming.size
                        if (size == 0) {
                            if (type == Constants.ExamStat.UPCOMING) {
                                no_data_text_view.visibility = View.VISIBLE
                            }
                        } else if (type == Constants.ExamStat.UPCOMING) {
                            no_data_text_view.visibility = View.GONE
                        }

                        viewAdapterPending.notifyDataSetChanged()
                        // A page shorter than Constants.PAGE_SIZE is taken as the last one, so the
                        // scroll listener stops fetching.
                        if (data.length() < Constants.PAGE_SIZE) {
                            isfinishedUpcoming = true
                        }

                        // After an append to a list that already had rows, the view jumps to four
                        // rows before the old end. With 20 rows before the page, it scrolls to row
                        // 16.
                        if (lastSize < examsListUpcoming.size) {
                            if (lastSize > 0) {
                                viewManagerPending.scrollToPosition(lastSize - 4)
                            }
                        }
                    } else {
                        // An expired token shows the server message. Its button opens the login
                        // screen, and finishAffinity closes this task's activities so the user
                        // cannot go back to the list.
                        if (result.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(this@Orbit17ExamsListActivity, result.getString("message"), getString(R.string.ok), "", false, false,
                                    {
                                        startActivity(Intent(this@Orbit17ExamsListActivity, Orbit02LoginUserActivity::class.java))
                                        finishAffinity()
                                    }, {})
                        } else {
                            // Any other failure only shows the server message. The list stays as
                            // it was.
                            UtilityFunctions.showAlertOnActivity(this@Orbit17ExamsListActivity, result.getString("message"), getString(R.string.ok), "", false, true,
                                    {}, {})
                        }

                    }

                } catch (e: JSONException) {
                    // A malformed reply is only logged. The loading flag is already cleared, so
                    // the next scroll can retry.
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Mirrors GetPendingExams for attended exams. It posts to the attended-list endpoint, appends
     * to examsListComplete, and uses isLoadingComplete, isfinishedComplete and viewManagerComplete
     * instead.
     */
    private inner class GetCompletedExams(val showLoading: Boolean) : AsyncTaskCoroutine<Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit17ExamsListActivity)
            }
        }

        override fun doInBackground(vararg params: Void): JSONObject? {

            val jsonParser = JsonParser()
            // Differs from the pending task only in this endpoint and in which list, flags and
            // adapter it updates.
            val url = "https://api.example/api/student/get_all_exams_list_did_attend"

            // Request parameters.
            val param = HashMap<String, String>()
            param["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            param["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            // As in the pending task, page_no is the count of completed exams already held, so it
            // starts from 0 after onResume clears the list.
            param["page_no"] = "${examsListComplete.size}"
            param["page_size"] = Constants.PAGE_SIZE.toString()

            return jsonParser.makeHttpRequest(url, "POST", param)

        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // Cleared before parsing, so any outcome, including a null or malformed reply, lets
            // the scroll listener request this page again.
            isLoadingComplete = false
            if (result != null) {
                try {
                    if (result.getBoolean("status")) {
                        val data = result.getJSONArray("data")
                        // The size before appending drives the scroll-back to lastsize - 4 once
                        // new rows arrive.
                        val lastsize = examsListComplete.size
                        for (i in 0 until data.length()) {
                            val item = Exam()

                            item.id = data.getJSONObject(i).getString("id").trim()
                            item.title = data.getJSONObject(i).getString("title").trim()
                            item.class_id = data.getJSONObject(i).getString("class_id").trim()
                            item.subject_id = data.getJSONObject(i).getString("subject_id").trim()
                            item.subject_name = data.getJSONObject(i).getString("subject_name").trim()
                            item.valid_from = data.getJSONObject(i).getString("valid_from").trim()
                            item.exam_duration = data.getJSONObject(i).getString("exam_duration").trim()
                            item.exam_end_date = data.getJSONObject(i).getString("exam_end_date").trim()
                            item.questions_count = data.getJSONObject(i).getString("questions_count").trim()
                            item.correct_mark = data.getJSONObject(i).getString("correct_mark").trim()
                            item.minus_mark = data.getJSONObject(i).getString("minus_mark").trim()
                            item.minus_per = data.getJSONObject(i).getString("minus_per").trim()
                            item.status = data.getJSONObject(i).getString("status").trim()
                            item.status = data.getJSONObject(i).getString("status").trim()
                            item.retry_no = data.getJSONObject(i).getString("retry_no").trim()
                            item.marks = data.getJSONObject(i).getString("marks").trim()
                            item.date = data.getJSONObject(i).getString("date").trim()
                            if (item.marks == "null") {
                                item.marks = "0"
                            }

                            examsListComplete.add(item)
                        }
                        // An empty completed list shows the shared empty text only when the
                        // completed tab is active. The upcoming task applies the same rule for its
                        // own tab.
                        val size = examsListComplete.size
                        if (size == 0) {
                            if (type == Constants.ExamStat.COMPLETED) {
                                no_data_text_view.visibility = View.VISIBLE
                            }
                        } else if (type == Constants.ExamStat.COMPLETED) {
                            no_data_text_view.visibility = View.GONE
                        }
                        viewAdapterComplete.notifyDataSetChanged()
                        // A short page marks the completed list as exhausted until onResume
                        // reloads both lists.
                        if (data.length() < Constants.PAGE_SIZE) {
                            isfinishedComplete = true
                        }
                        if (lastsize < examsListComplete.size) {
                            if (lastsize > 0) {
                                viewManagerComplete.scrollToPosition(lastsize - 4)
                            }
                        }
                    } else {
                        // As in the pending task, an expired token leads to the login screen. Any
                        // other failure only shows the server message and leaves the list
                        // unchanged.
                        if (result.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(this@Orbit17ExamsListActivity, result.getString("message"), getString(R.string.ok), "", false, false,
                                    {
                                        startActivity(Intent(this@Orbit17ExamsListActivity, Orbit02LoginUserActivity::class.java))
                                        finishAffinity()
                                    }, {})
                        } else {
                            UtilityFunctions.showAlertOnActivity(this@Orbit17ExamsListActivity, result.getString("message"), getString(R.string.ok), "", false, true,
                                    {}, {})
                        }
                    }

                } catch (e: JSONException) {
                    // Parse errors are logged only, and items appended before the error stay in
                    // the list without a notifyDataSetChanged call.
                    e.printStackTrace()
                }
            }
        }
    }
}
