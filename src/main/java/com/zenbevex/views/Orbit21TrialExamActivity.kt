/*
 * Shows a paged list of trial exams for one class and subject, fetched from a remote endpoint as
 * the user scrolls. onCreate reads the type, class and subject from the launching intent, wires
 * the list and starts the first GetTrialExams request, and a scroll listener starts later requests
 * near the end of the list. Each request sends the current count of loaded exams as page_no, and
 * onPostExecute appends the parsed Exam objects to examsListTrial, which ExamsListTrialAdapter
 * reads directly. The isLoadingTrial and isFinishedTrial flags, shared by the listener and the
 * task, keep a second request from starting while one is pending and stop loading after a short
 * page.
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
import com.zenbevex.model.SubjectItem
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Orbit21TrialExamActivity : AppCompatActivity() {

    private lateinit var backIV: ImageView
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var no_data_text_view: TextView

    //Trial Exams
    private var classID: String? = null
    /**
     * Filled from the "subject_id" extra; only its subjectID is sent with each request.
     */
    private var subjectItem: SubjectItem? = null

    private lateinit var examListTrialRecyclerView: RecyclerView
    private lateinit var viewManagerTrial: LinearLayoutManager
    private lateinit var viewAdapterTrial: RecyclerView.Adapter<*>
    /**
     * Shared by the request task, which reads its size as the paging offset and appends to it, and
     * by the adapter, which binds rows from it by position.
     */
    private var examsListTrial = ArrayList<Exam>()
    /**
     * Set to true before each request starts and cleared in onPostExecute, so scroll events that
     * arrive while a request is pending start no other.
     */
    private var isLoadingTrial = false
    /**
     * Once set by a short page, nothing here clears it, so no more pages load for the life of the
     * activity.
     */
    private var isFinishedTrial = false
    private lateinit var examsListTrialConstraintLayout: ConstraintLayout

    /**
     * Kept as this default when the "type" extra is missing, because the failing non-null
     * assertion below is caught.
     */
    private var type: String = Constants.ExamStat.UPCOMING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit21_trial_exam)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        try {
            // A missing extra makes the assertion throw; the catch leaves type at its default
            // instead of crashing.
            type = intent.getStringExtra("type")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //Trial Exams
        try {
            classID = intent.getStringExtra("class_id")
            // Read after classID, so if this cast fails on a missing extra, classID still keeps
            // its value and subjectItem stays null.
            subjectItem = intent.getSerializableExtra("subject_id") as SubjectItem
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only the trial exam type requires both a class and a subject; other types skip this
        // check.
        if (type.equals(Constants.ExamStat.TRIAL_EXAM)) {
            if (classID.isNullOrEmpty() || subjectItem == null) {
                onBackPressedDispatcher.onBackPressed()
                // Returning here matters because the views below are never bound, and any later
                // use of those lateinit fields would throw.
                return
            }
        }

        backIV = findViewById(R.id.backIV)
        no_data_text_view = findViewById(R.id.no_data_text_view)

        examListTrialRecyclerView = findViewById(R.id.examListTrialRecyclerView)

        examsListTrialConstraintLayout = findViewById(R.id.examsListTrialConstraintLayout)

        backIV.setOnClickListener {
            finish()
        }

        viewManagerTrial = LinearLayoutManager(this)
        viewAdapterTrial = ExamsListTrialAdapter()

        examListTrialRecyclerView.setHasFixedSize(true)
        examListTrialRecyclerView.layoutManager = viewManagerTrial
        examListTrialRecyclerView.adapter = viewAdapterTrial
        examListTrialRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount = viewManagerTrial.itemCount
                val lastVisibleItemPosition = viewManagerTrial.findLastVisibleItemPosition()

                // Starts the next page when the last visible row is within five of the end. For
                // example, with 30 rows loaded and row 25 the last one visible, 25 + 5 = 30 meets
                // the total, so a load begins.
                if (lastVisibleItemPosition + 5 >= totalItemCount && !isFinishedTrial) {

                    if (ConnectionDetector.isConnected(this@Orbit21TrialExamActivity)) {
                        if (!isLoadingTrial) {
                            isLoadingTrial = true
                            GetTrialExams(false).execute()
                        }
                    } else {
                        ConnectionDetector.errorSnackbar(
                            examsListTrialConstraintLayout,
                            this@Orbit21TrialExamActivity
                        )
                    }
                }

                super.onScrolled(recyclerView, dx, dy)
            }
        })

        if (ConnectionDetector.isConnected(this)) {
            // Starting from an empty list makes the first request send page_no 0.
            examsListTrial = ArrayList()
            isLoadingTrial = true
            // Every call in this file passes false, so no progress dialog is shown for these
            // loads.
            GetTrialExams(false).execute()
        } else {
            ConnectionDetector.errorSnackbar(examsListTrialConstraintLayout, this)
        }
    }

    inner class GetTrialExams(val showLoading: Boolean) : AsyncTaskCoroutine<Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()
            if (showLoading) {
                UtilityFunctions.showProgressDialog(this@Orbit21TrialExamActivity)
            }
        }

        /**
         * Reads examsListTrial.size at request time, so the offset grows with each appended page.
         * For example, after two pages of 30, page_no is 60.
         */
        override fun doInBackground(vararg params: Void): JSONObject? {
            val jsonParser = JsonParser()

            val map = HashMap<String, String>()
            // The empty-string default means a missing user id or token is sent as empty rather
            // than failing the request here.
            map["user_id"] =
                sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            map["token"] =
                sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            map["class_id"] = "$classID"
            // The safe call turns a null subject into the text "null" in the request body.
            map["subject_id"] = "${subjectItem?.subjectID}"
            map["page_no"] = "${examsListTrial.size}"
            map["page_size"] = Constants.PAGE_SIZE.toString()

            return jsonParser.makeHttpRequest(
                "https://trial-exams.example/api/student/get_trial_exams_list",
                "POST",
                map
            )
        }

        /**
         * A null response only dismisses the dialog and clears the loading flag; no message is
         * shown.
         */
        override fun onPostExecute(jsonObject: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // Cleared on every outcome, so a failed page can be requested again on the next scroll.
            isLoadingTrial = false

            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("status")) {
                        val dataArray: JSONArray = jsonObject.getJSONArray("data")

                        // Records where the new page begins, so the list can be scrolled back near
                        // that point after the refresh below.
                        var lastIndex = examsListTrial.size
                        for (i in 0 until dataArray.length()) {
                            val exam = Exam()
                            exam.id = dataArray.getJSONObject(i).getString("id").trim()
                            exam.title = dataArray.getJSONObject(i).getString("title").trim()
                            exam.class_id = dataArray.getJSONObject(i).getString("class_id").trim()
                            exam.subject_id =
                                dataArray.getJSONObject(i).getString("subject_id").trim()
                            exam.subject_name =
                                dataArray.getJSONObject(i).getString("subject_name").trim()
                            exam.valid_from =
                                dataArray.getJSONObject(i).getString("valid_from").trim()
                            exam.exam_duration =
                                dataArray.getJSONObject(i).getString("exam_duration").trim()
                            exam.exam_end_date =
                                dataArray.getJSONObject(i).getString("exam_end_date").trim()
                            exam.questions_count =
                                dataArray.getJSONObject(i).getString("questions_count").trim()
                            exam.correct_mark =
                                dataArray.getJSONObject(i).getString("correct_mark").trim()
                            exam.minus_mark =
                                dataArray.getJSONObject(i).getString("minus_mark").trim()
                            exam.minus_per =
                                dataArray.getJSONObject(i).getString("minus_per").trim()
                            exam.status = dataArray.getJSONObject(i).getString("status").trim()
                            exam.retry_no = dataArray.getJSONObject(i).getString("retry_no").trim()
                            exam.marks = dataArray.getJSONObject(i).getString("marks").trim()
                            exam.date = dataArray.getJSONObject(i).getString("date").trim()

                            // org.json returns the text "null" from getString for a JSON null.
                            // Turning it into "0" keeps the later parse of marks from failing.
                            if (exam.marks.equals("null")) {
                                exam.marks = "0"
                            }

                            // If a later item throws a JSONException, the exams already added from
                            // this page stay in the list, but the adapter is not notified before
                            // the snackbar appears.
                            examsListTrial.add(exam)
                        }

                        if (examsListTrial.size == 0) {
                            no_data_text_view.visibility = View.VISIBLE
                        } else {
                            no_data_text_view.visibility = View.GONE
                        }

                        // A page shorter than the requested page_size of 30 is taken as the last
                        // one, and no more scroll loads are made.
                        if (dataArray.length() < Constants.PAGE_SIZE) {
                            isFinishedTrial = true
                        }

                        viewAdapterTrial.notifyDataSetChanged()

                        if (lastIndex < examsListTrial.size) {
                            if (lastIndex > 0) {
                                // Moves back four rows so the user keeps some context. For
                                // example, if the list grew from 30 to 60, it scrolls to row 26.
                                // The first page, which starts at 0, does no scroll.
                                lastIndex -= 4
                                viewManagerTrial.scrollToPosition(lastIndex)
                            }
                        }
                    } else {
                        // JSONObject.getString turns a non-string "data" into its text, and a
                        // missing "data" key throws into the catch below.
                        if (jsonObject.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit21TrialExamActivity,
                                jsonObject.getString("message"),
                                getString(R.string.ok),
                                "",
                                false,
                                false,
                                {
                                    startActivity(
                                        Intent(
                                            this@Orbit21TrialExamActivity,
                                            Orbit02LoginUserActivity::class.java
                                        )
                                    )
                                    // After sending the user to login, this closes every activity
                                    // in the task, so Back does not return to this list.
                                    finishAffinity()
                                },
                                {
                                    //Cancelled
                                })
                        } else {
                            // Any other failure shows the server message in a dialog whose OK
                            // action does nothing.
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit21TrialExamActivity,
                                jsonObject.getString("message"),
                                getString(R.string.ok),
                                "",
                                false,
                                true,
                                {
                                },
                                {
                                    //Cancelled
                                })
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    ConnectionDetector.errorSnackbar(examsListTrialConstraintLayout, this@Orbit21TrialExamActivity)
                }
            }
        }
    }

    inner class ExamsListTrialAdapter : RecyclerView.Adapter<ExamsListTrialAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_orbit17_exam_list,
                    parent,
                    false
                )
            )
        }

        /**
         * The visibility resets below are needed because a holder may be reused from a row that
         * showed a score.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            holder.titleTV.text = examsListTrial[position].title.trim()
            holder.subjectTV.text = examsListTrial[position].subject_name.trim()

            holder.durationTV.text =
                String.format(
                    "%s min",
                    examsListTrial[position].exam_duration.trim()
                )
            // Parsing and reprinting drops leading zeros, so "025" shows as 25; a non-numeric
            // count throws here uncaught.
            holder.totalTV.text = examsListTrial[position].questions_count.toInt().toString()
            holder.datetimeTV.text = examsListTrial[position].valid_from

            holder.durationLL.visibility = View.VISIBLE
            holder.totalLL.visibility = View.VISIBLE
            holder.scoredLL.visibility = View.GONE

            // A JSON null date reaches this point as the text "null", and it marks an exam the
            // student has not yet attempted.
            if (examsListTrial[position].date.equals("null")) {
                holder.resultButton.visibility = View.GONE
                holder.datetimeTV.text = getString(R.string.not_attended)
                holder.actionButton.background =
                    ContextCompat.getDrawable(
                        this@Orbit21TrialExamActivity,
                        R.drawable.v2_button_rounded_exam_fail
                    )
                holder.actionButton.text = getString(R.string.take_exam)
            } else {
                holder.resultButton.visibility = View.VISIBLE
                holder.scoredLL.visibility = View.VISIBLE
                holder.datetimeTV.text = examsListTrial[position].date

                try {
                    // Total marks is the mark per correct answer times the question count. For
                    // example, a correct_mark of 2 and 25 questions give 50.
                    val total =
                        examsListTrial[position].correct_mark.trim()
                            .toDouble() * examsListTrial[position].questions_count.trim().toInt()
                    val scored = examsListTrial[position].marks.trim().toDouble()
                    // A total of 0 gives Infinity or NaN here rather than an exception, and
                    // neither is below 40, so the pass style is shown.
                    val percent = scored / total * 100

                    // 40 percent is the pass line. For example, 18.5 scored out of 50 is 37
                    // percent, so the row gets the fail style and label.
                    if (percent < 40) {
                        holder.actionButton.background =
                            ContextCompat.getDrawable(
                                this@Orbit21TrialExamActivity,
                                R.drawable.v2_button_rounded_exam_fail
                            )
                        holder.actionButton.text = getString(R.string.fail)
                    } else {
                        holder.actionButton.background =
                            ContextCompat.getDrawable(
                                this@Orbit21TrialExamActivity,
                                R.drawable.v2_button_rounded_exam_pass
                            )
                        holder.actionButton.text = getString(R.string.pass)
                    }

                    holder.scoredTV.text =
                        String.format("%s / %s", DecimalFormat("0.##").format(scored), DecimalFormat("0.##").format(total))
                } catch (e: Exception) {
                    // Reached when marks or the total cannot be parsed; the total is parsed again,
                    // and the score is shown as zero.
                    val total =
                        examsListTrial[position].correct_mark.trim()
                            .toDouble() * examsListTrial[position].questions_count.trim().toInt()
                    holder.scoredTV.text = "0 / ${DecimalFormat("0.##").format(total)}"
                }
            }

            // The listener captures position at bind time and passes the whole Exam object along
            // with the trial_exam flag.
            holder.actionButton.setOnClickListener {
                startActivity(
                    Intent(this@Orbit21TrialExamActivity, Orbit19AttendExamActivity::class.java)
                        .putExtra("trial_exam", true)
                        .putExtra("exam_class", examsListTrial[position])
                )
            }

            // The button is hidden for exams that were not attempted, so only attempted rows reach
            // this review screen.
            holder.resultButton.setOnClickListener {
                startActivity(
                    Intent(this@Orbit21TrialExamActivity, Orbit26ExamReviewActivity::class.java)
                        .putExtra("exam_class", examsListTrial[position])
                )
            }
        }

        override fun getItemCount() = examsListTrial.size

        /**
         * Each view is looked up once when the row is inflated, so binding a reused row only sets
         * values.
         */
        inner class ViewHolder(v: View) :
            RecyclerView.ViewHolder(v) {
            var titleTV: TextView = v.findViewById(R.id.titleTV)
            var subjectTV: TextView = v.findViewById(R.id.subjectTV)
            var durationLL: LinearLayout = v.findViewById(R.id.durationLL)
            var durationTV: TextView = v.findViewById(R.id.durationTV)
            var totalLL: LinearLayout = v.findViewById(R.id.totalLL)
            var totalTV: TextView = v.findViewById(R.id.totalTV)
            var scoredTV: TextView = v.findViewById(R.id.scoredTV)
            var scoredLL: LinearLayout = v.findViewById(R.id.scoredLL)
            var datetimeTV: TextView = v.findViewById(R.id.datetimeTV)
            var actionButton: Button = v.findViewById(R.id.actionButton)
            var resultButton: Button = v.findViewById(R.id.resultButton)
        }
    }
}
