/*
 * Shows a two-column, endlessly scrolling list of courses fetched page by page from a POST
 * endpoint, and opens the detail screen for a tapped course. onCreate sets up the grid and a
 * scroll listener, then starts the first GetAllCoursesList run. Later runs start from the listener
 * when the last visible row is within five items of the end. Each run sends the current list size
 * as page_no, appends the parsed Courses to courseArrayList and refreshes ChooseCourseAdapter,
 * which reads that same list. The isloading flag keeps the listener from starting a second request
 * while one runs, and isfinished stops paging after a short page.
 */
package com.zenbevex.views

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbevex.R
import com.zenbevex.model.Courses
import com.zenbevex.model.Subjects
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import org.json.JSONException
import org.json.JSONObject

class Orbit07ChooseCourseActivity : AppCompatActivity()
{
    /**
     * Backing list for the adapter and the source of the paging offset; besides the clear before
     * the first load, it only grows.
     */
    private val courseArrayList = ArrayList<Courses>()
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var chooseCourseConstraintLayout: ConstraintLayout
    private lateinit var coursesCountTV: TextView
    private lateinit var coursesRecycleView: RecyclerView
    /**
     * True from the moment a request is started until its onPostExecute runs; the scroll listener
     * starts nothing while it is set.
     */
    private var isloading: Boolean = false
    /**
     * Set once a page returns fewer than PAGE_SIZE courses and never cleared, so scrolling stops
     * requesting pages for the rest of this activity's life.
     */
    private var isfinished: Boolean = false

    private lateinit var viewManager: androidx.recyclerview.widget.GridLayoutManager
    private lateinit var viewAdapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_orbit07_choose_course)

		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)

        chooseCourseConstraintLayout = findViewById(R.id.chooseCourseConstraintLayout)
        coursesCountTV = findViewById( R.id.coursesCountTV )
        coursesRecycleView = findViewById(R.id.coursesRecycleView)

        viewManager = androidx.recyclerview.widget.GridLayoutManager(this, 2, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)

        viewAdapter = ChooseCourseAdapter()

        coursesRecycleView.setHasFixedSize(true)
        coursesRecycleView.layoutManager = viewManager
        coursesRecycleView.adapter = viewAdapter

        val onScrollListener : androidx.recyclerview.widget.RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView,
                                    dx: Int, dy: Int)
            {
                val totalItemCount = viewManager.getItemCount()
                // Example: with 12 items loaded and position 7 the last one visible, 7 + 5 = 12 >=
                // 12, so the next page is requested.
                val lastVisibleItemPosition = viewManager.findLastVisibleItemPosition()

                // Load the next page when the end of the list comes near
                if ( lastVisibleItemPosition + 5 >= totalItemCount )
                {
                    if ( !isfinished )
                    {
                        // While offline, every scroll event near the end shows the snackbar again,
                        // since this branch sets no flag.
                        if ( ConnectionDetector.isConnected( this@Orbit07ChooseCourseActivity ) )
                        {
                            if ( !isloading )
                            {
                                // Set before execute so further onScrolled calls arriving while
                                // the request runs are ignored.
                                isloading = true
                                GetAllCoursesList().execute()
                            }
                        }
                        else
                        {
                            ConnectionDetector.errorSnackbar( chooseCourseConstraintLayout, this@Orbit07ChooseCourseActivity )
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        }
        coursesRecycleView.addOnScrollListener( onScrollListener )

        // If offline, only the snackbar is shown and the list stays empty until the scroll
        // listener starts a request.
        if ( ConnectionDetector.isConnected( this ) )
        {
            courseArrayList.clear()
            isloading = true
            GetAllCoursesList().execute()
        }
        else
        {
            ConnectionDetector.errorSnackbar( chooseCourseConstraintLayout, this )
        }
    }

    /**
     * A new instance is created and executed for every page request.
     */
    inner class GetAllCoursesList : AsyncTaskCoroutine<Void, JSONObject>()
    {
        override fun onPreExecute()
        {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog( this@Orbit07ChooseCourseActivity )
        }

        override fun doInBackground( vararg p0: Void?): JSONObject?
        {
            val jsonParser = JsonParser()

            val paramsMap = HashMap<String, String>()
            // A missing key returns the empty-string default, so the !! here does not throw for an
            // absent preference.
            paramsMap["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            paramsMap["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            // page_no carries the number of courses already loaded, not a page index: with 20
            // courses in the list the request sends page_no 20.
            paramsMap["page_no"] = courseArrayList.size.toString()
            paramsMap["page_size"] = Constants.PAGE_SIZE.toString()

            return jsonParser.makeHttpRequest("https://courses.example/api/student/get_all_courses", "POST", paramsMap)
        }
        /**
         * A null response does nothing beyond closing the dialog and clearing isloading.
         */
        override fun onPostExecute( getAllCoursesJsonObj: JSONObject?)
        {
            UtilityFunctions.dismissProgressDialog()
            // Cleared on every outcome, so a failed page can be requested again on the next scroll.
            isloading = false
            if ( getAllCoursesJsonObj != null )
            {
                try
                {
                    // This and the nested getJSONObject, getJSONArray and getString calls throw
                    // JSONException when a key is missing or has the wrong type, which lands in
                    // the catch below.
                    if ( getAllCoursesJsonObj.getBoolean("status") )
                    {
                        val coursesJsonArr = getAllCoursesJsonObj.getJSONObject("data").getJSONArray( "courses" )
                        for ( i in 0 until coursesJsonArr.length() )
                        {
                            val course = Courses()

                            course.id = coursesJsonArr.getJSONObject( i ).getString( "id" ).trim()

                            course.class_id = coursesJsonArr.getJSONObject( i ).getString( "class_id" ).trim()

                            course.class_name = coursesJsonArr.getJSONObject( i ).getString( "class_name" ).trim()

                            course.price = coursesJsonArr.getJSONObject( i ).getString( "price" ).trim()

                            val subjectsJsonArr = coursesJsonArr.getJSONObject( i ).getJSONArray( "subjects" )

                            course.subjects = ArrayList()

                            for ( j in 0 until subjectsJsonArr.length() )
                            {
                                val subject = Subjects()

                                subject.subject = subjectsJsonArr.getJSONObject( j ).getString( "subject" ).trim()

                                subject.subject_id = subjectsJsonArr.getJSONObject( j ).getString( "subject_id" ).trim()

                                subject.image = subjectsJsonArr.getJSONObject( j ).getString( "image" ).trim()

                                subject.price = subjectsJsonArr.getJSONObject( j ).getString( "price" ).trim()

                                course.subjects.add( subject )
                            }

                            courseArrayList.add( course )
                        }

                        // The count shown is the running total across all pages loaded so far, not
                        // the size of this page.
                        coursesCountTV.text = courseArrayList.size.toString() + " " + getString( R.string.no_of_courses )

                        // notifyDataSetChanged rebinds every row even though only new rows were
                        // appended.
                        viewAdapter.notifyDataSetChanged()

                        // A short page means there is nothing more to load
                        if ( coursesJsonArr.length() < Constants.PAGE_SIZE )
                        {
                            // Example: with PAGE_SIZE at 10, a page of 7 courses marks the list
                            // finished; a full page of 10 leaves it open, so a later request may
                            // return 0 courses, which then finishes it.
                            isfinished = true
                        }
                    }
                    else
                    {
                        // On a false status, data holds a reason string and message holds the text
                        // shown in the alert.
                        val responseData = getAllCoursesJsonObj.getString("data")
                        if (responseData == "token_expired")
                        {
                            val errorMessage = getAllCoursesJsonObj.getString("message")

                            UtilityFunctions.showAlertOnActivity(this@Orbit07ChooseCourseActivity,
                                errorMessage, "OK", "", false, false,
                                {

                                    // The OK action opens login, and finishAffinity closes this
                                    // activity together with the activities below it in the task,
                                    // so back does not return here.
                                    startActivity(Intent(this@Orbit07ChooseCourseActivity, Orbit02LoginUserActivity::class.java))
                                    finishAffinity()
                                },
                                {})
                        }
                        else
                        {
                            val errorMessage = getAllCoursesJsonObj.getString("message")

                            UtilityFunctions.showAlertOnActivity(this@Orbit07ChooseCourseActivity,
                                errorMessage, "OK", "", false, true,
                                {},
                                {})
                        }
                    }
                }
                catch ( exception: JSONException )
                {
                    // Parsing errors are only logged; no alert is shown for them.
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads courseArrayList directly, so it shows whatever the task has appended once
     * notifyDataSetChanged is called.
     */
    inner class ChooseCourseAdapter : RecyclerView.Adapter<ChooseCourseAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseCourseAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_orbit07_choose_course, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ChooseCourseAdapter.ViewHolder, position: Int)
        {
            val itemModel = courseArrayList[position]

            holder.courseTitleTV.text = itemModel.class_name

            // The detail line shows how many subjects the course has.
            holder.courseDetailTV.text = itemModel.subjects.size.toString() + " " + getString(R.string.no_of_courses)

            holder.itemView.setOnClickListener()
            {
                // itemModel is captured at bind time, so the tapped row's course is passed on;
                // this putExtra overload needs Courses to be Serializable or Parcelable.
                startActivity( Intent( this@Orbit07ChooseCourseActivity, Orbit08CourseDetailActivity::class.java )
                    .putExtra( "course_arr", itemModel ) )
            }
        }

        override fun getItemCount(): Int
        {
            return courseArrayList.size
        }

        /**
         * Looks up both TextViews once per inflated row so that rebinding reuses them.
         */
        inner class ViewHolder(v: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {

            var courseTitleTV = v.findViewById(R.id.courseTitleTV) as TextView
            var courseDetailTV = v.findViewById(R.id.courseDetailTV) as TextView
        }
    }
}
