/*
 * Lets a student confirm a demo enrolment for the course passed in the launching Intent, shows the
 * course name, the count of selected subjects and the price, and on submit posts the selection to
 * the server. onCreate reads the Courses extra, totals the selected subjects into fields, and
 * wires the submit button, which builds a comma-separated subject list and starts the inner
 * UpdateDemoCourse task when online. That task reads the shared subjectIds, amount and courses
 * fields and the stored credentials. On success it saves the returned profile to SharedPreferences
 * and replaces the whole task with the home screen.
 */
package com.zenbevex.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.zenbevex.R
import com.zenbevex.model.Courses
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions
import org.json.JSONException
import org.json.JSONObject

class Orbit09CompleteSubActivity : AppCompatActivity() {
    /**
     * Both start at zero and are filled only by the loop in onCreate. amount is later sent as the
     * request price.
     */
    private var selCount: Int = 0
    private var amount: Double = 0.0
    private lateinit var backIV: ImageView
    private lateinit var courseTitleTV: TextView
    private lateinit var courseDetailTV: TextView
    private lateinit var courseDurTV: TextView
    private lateinit var courseAmountTV: TextView
    private lateinit var courseMessageTV: TextView
    private lateinit var completeSubConstraintLayout: ConstraintLayout
    private lateinit var submitButton: Button
    private lateinit var sharedPreferences: SharedPreferences
    private var courses = Courses()
    /**
     * Rebuilt on every submit tap and read by UpdateDemoCourse when it builds its request.
     */
    private var subjectIds = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit09_complete_sub)
        //-- Orientation --//
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        try {
            // The cast throws when the extra is absent or not a Courses, and the catch then asks
            // the activity to finish.
            courses = intent.getSerializableExtra("course_arr") as Courses
        } catch (e: Exception) {
            finish()
        }
        //------------------------------------------------------//
        //-- SharedPreference --//
        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        //-- Objects of Views --//
        backIV = findViewById(R.id.backIV)
        courseTitleTV = findViewById(R.id.courseTitleTV)
        courseDetailTV = findViewById(R.id.courseDetailTV)
        courseDurTV = findViewById(R.id.courseDurTV)
        courseAmountTV = findViewById(R.id.courseAmountTV)
        courseMessageTV = findViewById(R.id.courseMessageTV)
        completeSubConstraintLayout = findViewById(R.id.completeSubConstraintLayout)
        submitButton = findViewById(R.id.submitButton)

        //-- Listener on Back Button --//
        backIV.setOnClickListener {
            // Routes the back icon through the dispatcher so it acts like the system back action.
            onBackPressedDispatcher.onBackPressed()
        }
        //------------------------------------------------------//

        courseTitleTV.text = courses.class_name

        // Stays true only if no subject is unselected, so an empty subject list also counts as all
        // selected.
        var allSelected = true

        // For example, selected subjects priced "500" and "250" plus one unselected subject give
        // selCount 2, amount 750.0 and allSelected false.
        for (module in courses.subjects) {
            if(module.selected) {
                selCount++
                amount += module.price.toDouble()
            } else {
                allSelected = false
            }
        }

        // Full course price when every subject is selected, otherwise the sum of selected subjects
        if(allSelected) {
            // When every subject is chosen, the course's own price string is shown instead of the
            // computed sum.
            courseAmountTV.text = "Rs ${courses.price.trim()}"
        } else {
            // Double.toString formats a sum of 750 as "750.0", so the label reads "Rs 750.0".
            courseAmountTV.text = "Rs ${amount.toString().trim()}"
        }

        //------------------------------------------------------//
        //-- Submit Button Clicked --//
        submitButton.setOnClickListener {
            // Cleared first so that repeated taps do not keep appending ids from earlier taps.
            subjectIds = ""
            for(subject in courses.subjects) {
                if(subject.selected) {
                    subjectIds += "${subject.subject_id},"
                }
            }
            // Removes the trailing comma, so selected ids 3 and 7 give "3,," trimmed from "3,7,"
            // to "3,7".
            subjectIds = subjectIds.substring(0, subjectIds.length - 1)
            // The request is started only when a connection is detected; otherwise a snackbar is
            // shown on the root layout.
            if (ConnectionDetector.isConnected(this)) {
                UpdateDemoCourse().execute()
            } else {
                ConnectionDetector.errorSnackbar(completeSubConstraintLayout, this)
            }
        }
        //------------------------------------------------------//

        courseDetailTV.text = "${selCount} ${getString(R.string.no_of_courses)}"

    } // onCreate

    //-- Make HTTP Post Request --//
    @SuppressLint("StaticFieldLeak")
    inner class UpdateDemoCourse:
        AsyncTaskCoroutine<Void, JSONObject>() {
        /**
         * Shows the progress dialog before the request runs; onPostExecute dismisses it first,
         * whatever the result.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit09CompleteSubActivity)
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: MutableMap<String, String> = HashMap()
            // getString is given a non-null default of "", so the !! assertion holds when no
            // credentials are stored.
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["class_id"] = courses.class_id
            params["subject_ids"] = subjectIds
            // Always the summed price of the selected subjects, even when the screen showed the
            // full course price.
            params["price"] = amount.toString()
            //-- Make Web Request--//
            return jsonParser.makeHttpRequest(
                "https://learning-portal.example/api/student/update_demo_course",
                "POST",
                params
            )
        } //done with passing parameters and web request

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // A null result only closes the dialog, and nothing else is shown to the user.
            if (result != null) {
                try {
                    if(result.getBoolean("status")) {
                        val data = result.getJSONObject("data")

                        // Saves the server's copy of the profile so that later screens read the
                        // updated class and subjects, then marks the account as DEMO and logged
                        // in.
                        val editor = sharedPreferences.edit()
                        editor?.putString(Constants.PREFS_STUDENT_USER_ID, data.getString("id").trim())
                        editor?.putString(Constants.PREFS_STUDENT_NAME, data.getString("name").trim())
                        editor?.putString(Constants.PREFS_ACCOUNT_EXPIRY, data.getString("payment_expiry").trim())
                        editor?.putString(Constants.PREFS_STUDENT_CLASS, data.getString("class_id").trim())
                        editor?.putString(Constants.PREFS_STUDENT_SUBJECTS, data.getString("subject_ids").trim())
                        editor?.putString(Constants.PREFS_STUDENT_USERNAME,data.getString("username").trim())
                        editor?.putInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO)
                        editor?.putBoolean(Constants.PREFS_IS_LOGIN, true)
                        editor?.apply()

                        startActivity(
                            Intent(
                                this@Orbit09CompleteSubActivity,
                                Orbit10HomeUserActivity::class.java
                            )
                        )
                        // Clears every activity in this task, so back from the home screen cannot
                        // return to the enrolment flow.
                        ActivityCompat.finishAffinity(this@Orbit09CompleteSubActivity)

                        finish()
                    } else {
                        // An expired token gets an alert that neither outside touch nor back can
                        // dismiss, and its OK button sends the user to login with the task
                        // cleared.
                        if(result.getString("data") == "token_expired") {
                            val message = result.getString("message")
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit09CompleteSubActivity,
                                message,
                                "OK",
                                "",
                                cancelableOuter = false,
                                cancelableBack = false,
                                okAction = {
                                    startActivity(Intent(this@Orbit09CompleteSubActivity, Orbit02LoginUserActivity::class.java))
                                    finishAffinity()

                                },
                                cancelAction = {

                                }
                            )
                        } else {
                            val message = result.getString("message")
                            // Other server failures show the server message in an alert that back
                            // can dismiss, with no further action.
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit09CompleteSubActivity,
                                message,
                                "OK",
                                "",
                                cancelableOuter = false,
                                cancelableBack = true,
                                okAction = {

                                },
                                cancelAction = {

                                }
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // Raised when a response lacks an expected key such as status, data or
                    // message, and reported to the user as a connection error snackbar.
                    e.printStackTrace()
                    ConnectionDetector.errorSnackbar(completeSubConstraintLayout, this@Orbit09CompleteSubActivity)
                }
            }
        }
    }
    //------------------------------------------------------//
}
