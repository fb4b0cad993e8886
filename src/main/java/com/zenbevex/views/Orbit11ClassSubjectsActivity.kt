/*
 * Shows a three-column grid of subjects fetched from the server and opens a content list for the
 * subject the user taps. onCreate reads the content type from the launching Intent and attaches
 * SubjectListAdapter to the grid. When a connection is available, it starts one of two background
 * tasks, chosen by the stored account type. Each task posts the stored user id and token, then on
 * the main thread saves the returned class id to preferences, replaces subjectList and refreshes
 * the adapter, or shows the server message in an alert. The adapter reads the shared subjectList,
 * classID and type fields, so a tap is routed by type and forwards the tapped item and classID.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbevex.R
import com.zenbevex.model.SubjectItem
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import org.json.JSONException
import org.json.JSONObject

class Orbit11ClassSubjectsActivity : AppCompatActivity() {
    /**
     * Rows shown by the grid, empty until a task succeeds. Each load assigns a new list rather
     * than clearing this one, which works because the adapter reads this field on every call
     * instead of keeping its own reference.
     */
    private var subjectList: ArrayList<SubjectItem> = ArrayList()
    private lateinit var backIV: ImageView
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Decides which screen a tapped subject opens; stays VIDEO when the launching Intent carries
     * no "type" extra.
     */
    private var type = Constants.ContentType.VIDEO
    /**
     * Class id from the last successful response, empty until then, and sent along with every
     * subject tap.
     */
    private var classID = ""
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var subjectsRecyclerView: RecyclerView
    private lateinit var classSubjectConstraintLayout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit11_class_subjects)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // getStringExtra returns null when the extra is absent, so the !! throws, the catch logs
        // it and type keeps its default.
        try {
            type = intent.getStringExtra("type")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        backIV = findViewById(R.id.backIV)
        subjectsRecyclerView = findViewById(R.id.subjectsRecyclerView)
        classSubjectConstraintLayout = findViewById(R.id.classSubjectConstraintLayout)

        // Three equal columns scrolling vertically; for example, seven subjects fill rows of 3, 3
        // and 1.
        viewManager = GridLayoutManager(this@Orbit11ClassSubjectsActivity, 3, GridLayoutManager.VERTICAL, false)
        viewAdapter = SubjectListAdapter()

        // The grid's own size does not depend on its items, so RecyclerView can skip re-measuring
        // itself when the list changes.
        subjectsRecyclerView.setHasFixedSize(true)
        subjectsRecyclerView.layoutManager = viewManager
        subjectsRecyclerView.adapter = viewAdapter

        backIV.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Without a connection no task runs, the grid stays empty and only an error snackbar is
        // shown on the root layout.
        if (ConnectionDetector.isConnected(this)) {
            // Account type 1 loads the full subject list, any other type the demo list
            if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) != Constants.STUDENT) {
                GetDemoSubjectList().execute()
            } else {
                // Only an account type equal to Constants.STUDENT reaches the full list.
                GetAllSubjectList().execute()
            }
        } else {
            ConnectionDetector.errorSnackbar(classSubjectConstraintLayout, this@Orbit11ClassSubjectsActivity)
        }
    }

    /**
     * Loads the demo subject list once from onCreate, showing a progress dialog before the request
     * and dismissing it in onPostExecute.
     */
    inner class GetDemoSubjectList : AsyncTaskCoroutine<Void, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit11ClassSubjectsActivity)
        }

        /**
         * Runs off the main thread; a missing user id or token is sent as an empty string because
         * that is the getString default. The local params map hides the unused vararg.
         */
        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!

            return jsonParser.makeHttpRequest("https://api.example/api/student/get_demo_subject_list", "POST", params)
        }

        /**
         * Runs on the main thread after the request; a null result only dismisses the dialog and
         * leaves the grid unchanged.
         */
        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            if (result != null) {
                try {
                    // A missing or non-boolean "status", or any other missing key below, throws
                    // JSONException, which the catch at the end logs without telling the user.
                    if (result.getBoolean("status")) {
                        // This endpoint returns the subjects under "subjects", while
                        // GetAllSubjectList reads them from "data".
                        val dataArray = result.getJSONArray("subjects")
                        // Trimmed before it is stored and forwarded, so spaces around the server's
                        // value never reach later screens.
                        classID = result.getString("class_id").trim()

                        val editor = sharedPreferences.edit()
                        // This saves the class id under Constants.PREFS_STUDENT_CLASS so it can be
                        // read from preferences outside this screen.
                        editor.putString(Constants.PREFS_STUDENT_CLASS, classID)
                        editor.apply()

                        // Each success replaces the whole list, so the grid shows only the latest
                        // response.
                        subjectList = ArrayList()

                        // Each entry needs id, image and name. A missing key stops the loop,
                        // leaves subjectList with only the entries parsed so far and skips
                        // notifyDataSetChanged, although the class id has already been saved.
                        for (i in 0 until dataArray.length()) {
                            val subjectItem = SubjectItem()
                            subjectItem.subjectID = dataArray.getJSONObject(i).getString("id")
                            subjectItem.subjectImage = dataArray.getJSONObject(i).getString("image")
                            subjectItem.subjectName = dataArray.getJSONObject(i).getString("name")
                            subjectList.add(subjectItem)
                        }

                        viewAdapter.notifyDataSetChanged()
                    } else {
                        // On failure "data" holds a reason code. For "token_expired" the alert
                        // cannot be dismissed by touching outside or pressing Back, and its OK
                        // opens the login screen while finishAffinity closes this activity and
                        // those below it in the task.
                        if (result.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit11ClassSubjectsActivity,
                                result.getString("message"),
                                "OK", "",
                                cancelableOuter = false,
                                cancelableBack = false,
                                okAction = {
                                    startActivity(Intent(this@Orbit11ClassSubjectsActivity, Orbit02LoginUserActivity::class.java))
                                    finishAffinity()
                                },
                                cancelAction = {}
                            )
                        } else {
                            // Any other failure shows the server message; Back may dismiss it and
                            // OK does nothing more, so the user stays on an empty or stale grid.
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit11ClassSubjectsActivity,
                                result.getString("message"),
                                "OK", "",
                                cancelableOuter = false,
                                cancelableBack = true,
                                okAction = {},
                                cancelAction = {}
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
     * Binds subjectList to item_orbit11_class_subjects cells and sets where each cell leads when
     * tapped.
     */
    inner class SubjectListAdapter : RecyclerView.Adapter<SubjectListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_orbit11_class_subjects, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.subjectNameTextView.text = subjectList[position].subjectName

            // The image field is a key matched against Constants.SubIcons values, not an image
            // loaded here; an unknown or empty key falls back to icon_sub_default.
            when (subjectList[position].subjectImage) {
                Constants.SubIcons.SUB_CIVICS -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_civics))
                Constants.SubIcons.SUB_ENGLISH -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_english))
                Constants.SubIcons.SUB_COMPUTER -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_computer))
                Constants.SubIcons.SUB_PHYSICS -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_physics))
                Constants.SubIcons.SUB_BIOLOGY -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_biology))
                Constants.SubIcons.SUB_MATHS -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_maths))
                Constants.SubIcons.SUB_CHEMISTRY -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_chemistry))
                Constants.SubIcons.SUB_HISTORY -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_history))
                Constants.SubIcons.SUB_GEOGRAPHY -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_geography))
                else -> holder.subjectImageView.setImageDrawable(ContextCompat.getDrawable(this@Orbit11ClassSubjectsActivity, R.drawable.icon_sub_default))
            }

            // The listener captures position from this bind, and a new listener is set on every
            // rebind, so recycled views point at their current row.
            holder.itemView.setOnClickListener {
                // type was fixed in onCreate; VIDEO and any type not matched here open the video
                // list.
                when (type) {
                    // Only EXAM also sends type TRIAL_EXAM. Every route puts the whole SubjectItem
                    // under "subject_id", which putExtra accepts only as a Serializable or
                    // Parcelable, together with classID.
                    Constants.ContentType.EXAM -> startActivity(Intent(this@Orbit11ClassSubjectsActivity, Orbit21TrialExamActivity::class.java)
                        .putExtra("type", Constants.ExamStat.TRIAL_EXAM)
                        .putExtra("subject_id", subjectList[position])
                        .putExtra("class_id", classID)
                    )
                    Constants.ContentType.AUDIO -> startActivity(Intent(this@Orbit11ClassSubjectsActivity, Orbit18AudioClassListActivity::class.java)
                        .putExtra("subject_id", subjectList[position])
                        .putExtra("class_id", classID)
                    )
                    Constants.ContentType.MATERIAL -> startActivity(Intent(this@Orbit11ClassSubjectsActivity, Orbit15StudyMatListActivity::class.java)
                        .putExtra("subject_id", subjectList[position])
                        .putExtra("class_id", classID)
                    )
                    else -> startActivity(Intent(this@Orbit11ClassSubjectsActivity, Orbit12VideoListActivity::class.java)
                        .putExtra("subject_id", subjectList[position])
                        .putExtra("class_id", classID)
                    )
                }
            }
        }

        /**
         * Reads the current subjectList, so the count is zero before a load succeeds.
         */
        override fun getItemCount(): Int = subjectList.size

        /**
         * Looks up the name and icon views once per inflated cell, so binding does not search the
         * layout again.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var subjectNameTextView: TextView = v.findViewById(R.id.subjectName)
            var subjectImageView: ImageView = v.findViewById(R.id.subjectImage)

        }
    }

    /**
     * Same flow as GetDemoSubjectList, run only for STUDENT accounts against the full-list
     * endpoint; its alerts take the OK label from resources instead of a literal.
     */
    inner class GetAllSubjectList : AsyncTaskCoroutine<Void, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit11ClassSubjectsActivity)
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            return jsonParser.makeHttpRequest("https://api.example/api/student/get_all_subject_list", "POST", params)
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            if (result != null) {
                try {
                    if (result.getBoolean("status")) {
                        // Here the subjects come under "data", the same key that carries the
                        // reason code when status is false.
                        val dataArray = result.getJSONArray("data")
                        classID = result.getString("class_id").trim()
                        val editor = sharedPreferences.edit()
                        editor.putString(Constants.PREFS_STUDENT_CLASS, classID)
                        editor.apply()
                        subjectList = ArrayList()
                        for (i in 0 until dataArray.length()) {
                            val subjectItem = SubjectItem()
                            subjectItem.subjectID = dataArray.getJSONObject(i).getString("id")
                            subjectItem.subjectImage = dataArray.getJSONObject(i).getString("image")
                            subjectItem.subjectName = dataArray.getJSONObject(i).getString("name")
                            subjectList.add(subjectItem)
                        }
                        viewAdapter.notifyDataSetChanged()
                    } else {
                        if (result.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(this@Orbit11ClassSubjectsActivity,
                                result.getString("message"),
                                getString(R.string.ok), "",
                                cancelableOuter = false,
                                cancelableBack = false,
                                okAction = {
                                    startActivity(Intent(this@Orbit11ClassSubjectsActivity, Orbit02LoginUserActivity::class.java))
                                    finishAffinity()
                                },
                                cancelAction = {}
                            )
                        } else {
                            UtilityFunctions.showAlertOnActivity(this@Orbit11ClassSubjectsActivity,
                                result.getString("message"),
                                getString(R.string.ok), "",
                                cancelableOuter = false,
                                cancelableBack = true,
                                okAction = {},
                                cancelAction = {}
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed response is only logged; the progress dialog is already
                    // dismissed and no alert appears.
                    e.printStackTrace()
                }
            }
        }
    }
}
