/*
 * Lists every question of one exam with its correct answer and hint, fetched from the server.
 * onCreate reads the serialized Exam, attaches an adapter over the still-empty examQnList and, if
 * online, starts GetExamQnsAndAnsList. That task posts the exam id with the stored user id and
 * token, fills examQnList from the reply and refreshes the adapter. A token_expired reply sends
 * the user back to login; any other failure only shows the server's message.
 */
package com.zenbevex.views

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.zenbevex.R
import com.zenbevex.model.Exam
import com.zenbevex.model.ExamQns
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import org.json.JSONException
import org.json.JSONObject

class Orbit26ExamReviewActivity : AppCompatActivity() {
    private lateinit var examReviewLinearLayout: LinearLayout
    private lateinit var examTitleTV: TextView
    private lateinit var reviewRecyclerView: RecyclerView
    private lateinit var sharedPreferences: SharedPreferences
    private var exam: Exam? = null
    /**
     * Filled from the task's reply and read live by the adapter, which keeps no copy of its own.
     */
    private val examQnList = ArrayList<ExamQns>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit26_exam_review)

        // A missing or mistyped exam_class closes the screen before anything is bound or fetched.
        try {
            exam = intent.getSerializableExtra("exam_class") as Exam
        } catch (e: Exception) {
            finish()
            return
        }

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)

        examReviewLinearLayout = findViewById(R.id.examReviewLinearLayout)
        examTitleTV = findViewById(R.id.examTitleTV)
        reviewRecyclerView = findViewById(R.id.reviewRecyclerView)

        examTitleTV.text = exam?.title
        reviewRecyclerView.layoutManager = LinearLayoutManager(this)
        // Attached before the fetch, so the list first shows zero rows and only needs a notify
        // once data arrives.
        reviewRecyclerView.adapter = ReviewAdapter()

        if (ConnectionDetector.isConnected(this)) {
            GetExamQnsAndAnsList().execute()
        } else {
            // Offline, no request is made and the list stays empty; only the snackbar reports it.
            ConnectionDetector.errorSnackbar(examReviewLinearLayout, this)
        }
    }

    inner class GetExamQnsAndAnsList : AsyncTaskCoroutine<Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // The progress dialog opened here is dismissed first thing in onPostExecute, whatever
            // the reply.
            UtilityFunctions.showProgressDialog(this@Orbit26ExamReviewActivity)
        }

        override fun doInBackground(vararg p0: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val param = HashMap<String, String>()
            // The "" default keeps these values non-null, so the !! does not throw when nothing is
            // stored; exam was set in onCreate before the task started.
            param["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            param["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            param["exam_id"] = exam!!.id
            return jsonParser.makeHttpRequest(Constants.BASE_URL + "api/student/get_exam_qn_ans_list", "POST", param)
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // A null reply leaves the list empty and shows no message.
            if (result != null) {
                try {
                    if (result.getBoolean("status")) {
                        val array = result.getJSONArray("data")
                        // Each item's fields are trimmed, and the keys correct_ans and ans_hint
                        // fill correct_answer and hint. A missing key throws JSONException, which
                        // the catch below only logs.
                        for (i in 0 until array.length()) {
                            val examQns = ExamQns()
                            examQns.apply {
                                id = array.getJSONObject(i).getString("id").trim()
                                exam_id = array.getJSONObject(i).getString("exam_id").trim()
                                qn_type = array.getJSONObject(i).getString("qn_type").trim()
                                question = array.getJSONObject(i).getString("question").trim()
                                ans_type = array.getJSONObject(i).getString("ans_type").trim()
                                option_a = array.getJSONObject(i).getString("option_a").trim()
                                option_b = array.getJSONObject(i).getString("option_b").trim()
                                option_c = array.getJSONObject(i).getString("option_c").trim()
                                option_d = array.getJSONObject(i).getString("option_d").trim()
                                correct_answer = array.getJSONObject(i).getString("correct_ans").trim()
                                hint = array.getJSONObject(i).getString("ans_hint").trim()
                            }
                            examQnList.add(examQns)
                        }
                        // One full refresh after the loop, since the adapter keeps no per-row
                        // bookkeeping to update.
                        reviewRecyclerView.adapter?.notifyDataSetChanged()
                    } else if (result.getString("data") == "token_expired") {
                        UtilityFunctions.showAlertOnActivity(
                            this@Orbit26ExamReviewActivity,
                            result.getString("message"), getString(R.string.ok), "",
                            cancelableOuter = false,
                            cancelableBack = false,
                            okAction = {
                                startActivity(Intent(this@Orbit26ExamReviewActivity, Orbit02LoginUserActivity::class.java))
                                finishAffinity()
                            },
                            cancelAction = {
                                // do nothing
                            }
                        )
                    } else {
                        // Any other failure just shows the message; back may dismiss it, and the
                        // screen keeps whatever the list holds.
                        UtilityFunctions.showAlertOnActivity(
                            this@Orbit26ExamReviewActivity,
                            result.getString("message"), getString(R.string.ok), "",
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
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Binds straight from examQnList, so the rows' count and order are those of the reply.
     */
    inner class ReviewAdapter : RecyclerView.Adapter<ReviewAdapter.ViewHolder>() {
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var questionTV: TextView = v.findViewById(R.id.questionTV)
            var questionIV: ImageView = v.findViewById(R.id.questionIV)
            var answerTV: TextView = v.findViewById(R.id.answerTV)
            var hintTV: TextView = v.findViewById(R.id.hintTV)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_orbit26_exam_review, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val qn = examQnList[position]
            // An IMG question is a picture's path, as in Orbit19.
            if (qn.qn_type == "IMG") {
                // Only the number goes in the text, and Picasso loads the picture from BASE_URL
                // plus the stored path.
                holder.questionTV.text = "Q ${position + 1}."
                holder.questionIV.visibility = View.VISIBLE
                Picasso.get().load(Constants.BASE_URL + qn.question).into(holder.questionIV)
            } else {
                holder.questionTV.text = UtilityFunctions.fromHtml("Q ${position + 1}. " + qn.question)
                // Hidden again here because holders are recycled: a row reused from an IMG
                // question would otherwise keep its picture.
                holder.questionIV.visibility = View.GONE
            }
            // The right answer is the option named by correct_ans; IMG answers show only its letter.
            val option = when (qn.correct_answer) {
                "A" -> qn.option_a
                "B" -> qn.option_b
                "C" -> qn.option_c
                "D" -> qn.option_d
                else -> ""
            }
            if (qn.ans_type == "IMG") {
                holder.answerTV.text = getString(R.string.review_answer, qn.correct_answer)
            } else {
                // For correct_answer B and option_b 6 the placeholder gets "B. 6", and the
                // formatted string is parsed as HTML. A key outside A to D leaves just the letter
                // and a dot.
                holder.answerTV.text = UtilityFunctions.fromHtml(getString(R.string.review_answer, qn.correct_answer + ". " + option))
            }
            // The hint is parsed as HTML too; an empty hint gives an empty line.
            holder.hintTV.text = UtilityFunctions.fromHtml(qn.hint)
        }

        override fun getItemCount() = examQnList.size
    }
}
