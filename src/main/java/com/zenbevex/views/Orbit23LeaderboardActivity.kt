package com.zenbevex.views

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbevex.R
import com.zenbevex.model.Exam
import com.zenbevex.model.Leaderboard
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import org.json.JSONException
import org.json.JSONObject

/**
 * Simple leaderboard activity showing exam leaderboard
 */
class Orbit23LeaderboardActivity : AppCompatActivity() {
    
    // get the reference of Exam
    private var exam: Exam? = null
    
    // the sharedPreferences
    private var sharedPreferences: SharedPreferences? = null
    
    // the view Adapter and layout manager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: LinearLayoutManager
    
    // ArrayList of Leaderboard Objects
    private var leaderboardArrayList = ArrayList<Leaderboard>()
    
    // views found by ids
    private lateinit var backIV: ImageView
    private lateinit var leaderboardConstraintLayout: ConstraintLayout
    private lateinit var leaderboardRecyclerView: RecyclerView
    
    // when the activity starts
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set the layout
        setContentView(R.layout.activity_orbit23_leaderboard)
        
        // get the sharedPreferences by name and mode
        sharedPreferences = getSharedPreferences(
            Constants.PREFS_NAME,
            Context.MODE_PRIVATE
        )
        
        try {
            // retrieve exam object sent from previous activity
            exam = intent.getSerializableExtra("exam_class") as Exam?
        } catch (e: Exception) {
            finish()
        }
        // if exam is null finish the activity
        if (exam == null) {
            finish()
        }
        
        // initialise all the views by ids
        leaderboardConstraintLayout = findViewById(R.id.leaderboardConstraintLayout)
        backIV = findViewById(R.id.backIV)
        leaderboardRecyclerView = findViewById(R.id.leaderboardRecyclerView)
        
        // when the backIV is clicked
        backIV.setOnClickListener {
            // Going through the dispatcher lets any registered back callbacks run before the
            // activity closes.
            onBackPressedDispatcher.onBackPressed()
        }
        
        // set up recycler view
        viewManager = LinearLayoutManager(this)
        viewAdapter = LeaderboardListAdapter()
        // Row changes never resize the RecyclerView itself, so it can skip re-measuring.
        leaderboardRecyclerView.setHasFixedSize(true)
        leaderboardRecyclerView.layoutManager = viewManager
        leaderboardRecyclerView.adapter = viewAdapter
        
        // check for internet connection
        if (ConnectionDetector.isConnected(this)) {
            // The adapter reads this property on every call, so the new list assigned here is the
            // one it binds.
            leaderboardArrayList = ArrayList()
            // fetch leaderboard
            GetLeaderboardList().execute()
        } else {
            ConnectionDetector.errorSnackbar(leaderboardConstraintLayout, this)
        }
    }
    
    // AsyncTask to fetch leaderboard from server
    private inner class GetLeaderboardList : AsyncTaskCoroutine<Void, JSONObject>() {
        
        // show progress dialog while getting the leaderboard from the server
        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog is shown before the background work starts, and onPostExecute dismisses
            // it first for every outcome.
            UtilityFunctions.showProgressDialog(this@Orbit23LeaderboardActivity)
        }
        
        // get details from server
        override fun doInBackground(vararg params: Void?): JSONObject {
            // initialise the JsonParser object
            val jsonParser = JsonParser()
            // get the parameters
            val map = HashMap<String, String>()
            // sharedPreferences is assigned in onCreate before this task starts, so the !! here
            // holds.
            map["user_id"] = sharedPreferences!!.getString(
                Constants.PREFS_STUDENT_USER_ID,
                ""
            )!!
            map["exam_id"] = exam?.id.toString()
            map["token"] = sharedPreferences!!.getString(
                Constants.PREFS_STUDENT_TOKEN,
                ""
            )!!
            // URL
            val url = "https://quizportal.example/api/student/get_leaderboard"
            // http request to get the leaderboard
            return jsonParser.makeHttpRequest(url, "POST", map)
        }
        
        // after getting the leaderboard
        override fun onPostExecute(jsonMainObj: JSONObject?) {
            // hide the progress dialog
            UtilityFunctions.dismissProgressDialog()
            try {
                // A null response shows nothing; the progress dialog has already been dismissed
                // above.
                if (jsonMainObj != null) {
                    // check for response status
                    if (jsonMainObj.getBoolean("status")) {
                        // status is True
                        val jsonArray = jsonMainObj.getJSONArray("data")
                        val jsonArrayLength = jsonArray.length()
                        // loop starts
                        for (i in 0 until jsonArrayLength) {
                            // get the details
                            val leaderboard = Leaderboard()
                            // getString throws JSONException when a key is missing. The catch
                            // below then ends parsing, and this refresh is skipped.
                            leaderboard.student_id = jsonArray.getJSONObject(i).getString("student_id")
                            leaderboard.student_name = jsonArray.getJSONObject(i).getString("student_name")
                            leaderboard.student_mark = jsonArray.getJSONObject(i).getString("student_mark")
                            leaderboard.date = jsonArray.getJSONObject(i).getString("date")
                            
                            // add the object to the list
                            leaderboardArrayList.add(leaderboard)
                        }
                        // One full refresh runs after the whole array has been appended. An empty
                        // "data" array leaves the list empty.
                        viewAdapter.notifyDataSetChanged()
                    } else {
                        // status is False, check for the reason
                        if (jsonMainObj.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit23LeaderboardActivity,
                                jsonMainObj.getString("message"),
                                getString(R.string.ok),
                                "",
                                false,
                                false, {
                                // An expired token sends the user to login. finishAffinity() then
                                // closes this activity and those below it in the task, so Back
                                // cannot return to the leaderboard.
                                startActivity(
                                    Intent(
                                        this@Orbit23LeaderboardActivity,
                                        Orbit02LoginUserActivity::class.java
                                    )
                                )
                                finishAffinity()
                            }, { })
                        } else {
                            // For other failures the server's message is shown with a plain OK and
                            // the activity stays open.
                            UtilityFunctions.showAlertOnActivity(
                                this@Orbit23LeaderboardActivity,
                                jsonMainObj.getString("message"),
                                getString(R.string.ok),
                                "",
                                false,
                                true, { }, { })
                        }
                    }
                }
            } catch (e: JSONException) {
                // JSON errors are only logged; the list stays as it was and no alert is shown.
                e.printStackTrace()
            }
        }
    }
    
    // inner class for the Recycler View Adapter
    inner class LeaderboardListAdapter : RecyclerView.Adapter<LeaderboardListAdapter.ViewHolder>() {
        
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textViewCount: TextView = v.findViewById(R.id.textViewCount)
            var textViewName: TextView = v.findViewById(R.id.textViewName)
            var textViewMark: TextView = v.findViewById(R.id.textViewMark)
        }
        
        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_orbit23_leaderboard,
                    parent, false
                )
            )
        }
        
        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Recycling is turned off because the bold typeface is set only for the current user's
            // row and never reset in the else branch; a reused holder would otherwise carry bold
            // text onto another student's row.
            holder.setIsRecyclable(false)
            val leaderboard = leaderboardArrayList[position]
            
            // set the position with 01 to 09
            if (position < 9) {
                // Ranks are 1-based and padded to two digits: position 0 shows "01.", position 8
                // shows "09.", and position 9 shows "10.".
                holder.textViewCount.text = "0" + (position + 1) + "."
            } else {
                holder.textViewCount.text = (position + 1).toString() + "."
            }
            
            // The current user is matched by the stored student id, not by name, so a student with
            // the same name as the user is still shown by name.
            if (leaderboard.student_id == sharedPreferences?.getString(
                    Constants.PREFS_STUDENT_USER_ID, ""
                )
            ) {
                // if student object is same as current user
                holder.textViewName.text = "You"
                // set the text bold
                holder.textViewCount.typeface = Typeface.DEFAULT_BOLD
                holder.textViewName.typeface = Typeface.DEFAULT_BOLD
                holder.textViewMark.typeface = Typeface.DEFAULT_BOLD
            } else {
                // student object is different to current user
                holder.textViewName.text = leaderboard.student_name
            }
            // display the mark
            holder.textViewMark.text = leaderboard.student_mark
        }
        
        // get total count
        override fun getItemCount(): Int {
            // The count comes from the current list, so it always matches what onBindViewHolder
            // can index.
            return leaderboardArrayList.size
        }
    }
}
