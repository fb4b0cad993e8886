/*
 * Serves as the home screen for a signed-in user. It shows the stored name, sends each dashboard
 * card to a content, exam or notification screen, and offers logout from a side drawer. onCreate
 * wires the views and listeners, asks for any missing runtime permissions, and may stop the app
 * with a developer-mode alert. onResume, for student accounts only, fetches the notification count
 * and may verify the device identifier with the server. Both calls run as inner AsyncTaskCoroutine
 * subclasses that read the shared SharedPreferences and update views or preferences in
 * onPostExecute; a wiped session always leads back to the login screen.
 */
package com.zenbevex.views

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.zenbevex.R
import com.zenbevex.utils.AppUpdateValidation
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UniqueID
import com.zenbevex.utils.UtilityFunctions
import com.zenbevex.utils.Variables
import org.json.JSONException
import org.json.JSONObject

class Orbit10HomeUserActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned once in onCreate; every click listener, onResume and both background tasks read it,
     * so none of them may run before that assignment.
     */
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var usernameTV: TextView
    private lateinit var menuButton: ImageView
    private lateinit var gotoVideosButton: CardView
    private lateinit var gotoExamsButton: CardView
    private lateinit var gotoStudyMatButton: CardView
    private lateinit var gotoLeaderboardButton: CardView
    private lateinit var gotoAudioClassButton: CardView
    private lateinit var gotoTrialExamButton: CardView
    private lateinit var notificationsFL: FrameLayout
    private lateinit var countTV: TextView

    private lateinit var drawerLayout: DrawerLayout

    /**
     * Filled by checkIfAlreadyhavePermission with each missing permission, then passed whole to
     * requestForSpecificPermission; it is only initialised above API 22, so reading it on older
     * devices would throw UninitializedPropertyAccessException.
     */
    private lateinit var permissionsList: MutableList<String>
    /**
     * Matched in onRequestPermissionsResult; any other request code is handed to the superclass.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: Int = 124

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit10_home_user)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        usernameTV = findViewById(R.id.usernameTV)
        menuButton = findViewById(R.id.menuButton)
        gotoVideosButton = findViewById(R.id.gotoVideosButton)
        gotoExamsButton = findViewById(R.id.gotoExamsButton)
        gotoStudyMatButton = findViewById(R.id.gotoStudyMatButton)
        gotoLeaderboardButton = findViewById(R.id.gotoLeaderboardButton)
        gotoAudioClassButton = findViewById(R.id.gotoAudioClassButton)
        gotoTrialExamButton = findViewById(R.id.gotoTrialExamButton)
        drawerLayout = findViewById(R.id.drawerLayout)
        notificationsFL = findViewById(R.id.notificationsFL)
        countTV = findViewById(R.id.countTV)

        // Stays hidden until GetNotificationCount reports a count above zero.
        notificationsFL.visibility = View.GONE

        // Falls back to an empty label when no name has been saved.
        usernameTV.text = sharedPreferences.getString(Constants.PREFS_STUDENT_NAME, "")

        // Runtime permissions start at API 23, the first level above LOLLIPOP_MR1; below that the
        // list is never created and nothing is requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            permissionsList = mutableListOf()

            if (!checkIfAlreadyhavePermission()) {
                requestForSpecificPermission()
            }
        }

        menuButton.setOnClickListener {
            drawerLayout.openDrawer(Gravity.LEFT)
        }

        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        navigationView.setNavigationItemSelectedListener(this)

        AppUpdateValidation.getUpdateChecker(this)

        gotoVideosButton.setOnClickListener {
            startActivity(Intent(this, Orbit11ClassSubjectsActivity::class.java).putExtra("type", Constants.ContentType.VIDEO))
        }

        gotoExamsButton.setOnClickListener {
            // A missing account type reads as DEMO, so only an explicit STUDENT value opens the
            // upcoming exams list; every other value gets a centred long toast instead.
            if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
                startActivity(Intent(this, Orbit17ExamsListActivity::class.java).putExtra("type", Constants.ExamStat.UPCOMING))
            } else {
                Toast.makeText(this, getString(R.string.option_not_avail), Toast.LENGTH_LONG).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
            }
        }

        gotoStudyMatButton.setOnClickListener {
            startActivity(Intent(this, Orbit11ClassSubjectsActivity::class.java).putExtra("type", Constants.ContentType.MATERIAL))
        }

        gotoAudioClassButton.setOnClickListener {
            startActivity(Intent(this, Orbit11ClassSubjectsActivity::class.java).putExtra("type", Constants.ContentType.AUDIO))
        }

        // Same account-type gate as the exams card, but the list is opened with COMPLETED, so the
        // leaderboard is reached through finished exams.
        gotoLeaderboardButton.setOnClickListener {
            if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
                startActivity(Intent(this, Orbit17ExamsListActivity::class.java).putExtra("type", Constants.ExamStat.COMPLETED))
            } else {
                Toast.makeText(this, getString(R.string.option_not_avail), Toast.LENGTH_LONG).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
            }
        }

        gotoTrialExamButton.setOnClickListener {
            startActivity(Intent(this, Orbit11ClassSubjectsActivity::class.java).putExtra("type", Constants.ContentType.EXAM))
        }

        notificationsFL.setOnClickListener {
            startActivity(Intent(this, Orbit24NotificationListActivity::class.java))
        }

        // The alert's first callback closes every activity in this task through finishAffinity and
        // then this one; the second callback is empty.
        if (UtilityFunctions.checkDeveloperMode(this)) {
            UtilityFunctions.showAlertOnActivity(
                    this,
                    getString(R.string.developer_mode_warning),
                    getString(R.string.ok),
                    "",
                    false,
                    false,
                    {
                        ActivityCompat.finishAffinity(this)
                        finish()
                    }, {

            })
        }
    }

    override fun onResume() {
        super.onResume()

        // Demo accounts skip both network calls. When offline, a snackbar is anchored to the
        // drawer layout instead, once for the count and possibly again for the device check.
        if (sharedPreferences.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.DEMO) == Constants.STUDENT) {
            if (ConnectionDetector.isConnected(this)) {
                GetNotificationCount().execute()
            } else {
                ConnectionDetector.errorSnackbar(drawerLayout, this)
            }

            // The device check runs only if the ID is non-empty, Variables.checkedUniqueID is
            // false and PREFS_STUDENT_UNIQUE is false; once CheckUniqueID stores true, later
            // resumes skip it, while a failed or unparsable reply leaves it to run again.
            val uniqueId = UniqueID.getDeviceUniqueID()
            if (uniqueId.isNotEmpty()) {
                if (!Variables.checkedUniqueID) {
                    if (!sharedPreferences.getBoolean(Constants.PREFS_STUDENT_UNIQUE, false)) {
                        if (ConnectionDetector.isConnected(this)) {
                            CheckUniqueID().execute()
                        } else {
                            ConnectionDetector.errorSnackbar(drawerLayout, this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only action_logout does anything; every item, handled or not, returns true so the selection
     * counts as consumed.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_logout -> {
                UtilityFunctions.showAlertOnActivity(
                        this,
                        getString(R.string.are_you_sure_logout),
                        getString(R.string.yes),
                        getString(R.string.no),
                        true,
                        true,
                        {
                            // commit writes synchronously, so the session is gone before the login
                            // screen starts, and finishAffinity removes the task's activities so
                            // Back cannot return here.
                            sharedPreferences.edit().clear().commit()
                            startActivity(Intent(this, Orbit02LoginUserActivity::class.java))
                            finishAffinity()
                        }, {

                })
            }
        }

        return true
    }

    /**
     * Appends each missing permission to permissionsList as a side effect and returns false if any
     * was missing. For example, on API 33 with only CAMERA denied, the list becomes [CAMERA] and
     * the result is false. Storage or media permissions are added as a pair even when only one of
     * the two is missing.
     */
    private fun checkIfAlreadyhavePermission(): Boolean {
        var result: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
        val result1: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val result2: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result3: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        val result4: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
        val result5: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)

        var hasPermissions = true
        if (result != PackageManager.PERMISSION_GRANTED) {
            hasPermissions = false
            permissionsList.add(android.Manifest.permission.RECORD_AUDIO)
        }

        // From API 33 the two media-read permissions are checked in place of the external-storage
        // pair; result1 and result2 are computed on every version but only used in the else
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val result6: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES)
            val result7: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO)
            if (result6 != PackageManager.PERMISSION_GRANTED || result7 != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false
                permissionsList.add(android.Manifest.permission.READ_MEDIA_IMAGES)
                permissionsList.add(android.Manifest.permission.READ_MEDIA_AUDIO)
            }
        } else {
            if (result1 != PackageManager.PERMISSION_GRANTED || result2 != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false
                permissionsList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                permissionsList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        if (result3 != PackageManager.PERMISSION_GRANTED) {
            hasPermissions = false
            permissionsList.add(android.Manifest.permission.CAMERA)
        }

        if (result4 != PackageManager.PERMISSION_GRANTED) {
            hasPermissions = false
            permissionsList.add(android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
        }

        if (result5 != PackageManager.PERMISSION_GRANTED) {
            hasPermissions = false
            permissionsList.add(android.Manifest.permission.READ_PHONE_STATE)
        }

        return hasPermissions
    }

    /**
     * Sends everything collected so far in one system dialog; the reply arrives in
     * onRequestPermissionsResult under the same request code.
     */
    private fun requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, permissionsList.toTypedArray(), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {
                // Only the first entry of the results decides the outcome; if it was denied this
                // screen closes. An interrupted request brings no results and closes nothing.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Posts the stored user id and the device id. A false status wipes preferences and forces a
     * return to login behind an alert. A true status stores PREFS_STUDENT_UNIQUE so onResume stops
     * asking.
     */
    inner class CheckUniqueID : AsyncTaskCoroutine<Void, JSONObject>() {
        override fun doInBackground(vararg params: Void): JSONObject {
            val jsonParser = JsonParser()
            val params: MutableMap<String, String> = HashMap()
            // The empty-string default means a missing user id is sent as an empty value.
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["unique_id"] = UniqueID.getDeviceUniqueID()
            return jsonParser.makeHttpRequest("https://portal.example/api/student/check_unique_id", "POST", params)
        }

        override fun onPostExecute(result: JSONObject?) {
            if (result != null) {
                try {
                    // getBoolean throws JSONException when the key is absent or not a boolean;
                    // that is caught below and leaves preferences untouched, so the check repeats
                    // on the next resume.
                    val status = result.getBoolean("status")
                    if (!status) {
                        // Cleared before the alert appears, so the stored session is already gone
                        // even if the user never taps OK.
                        sharedPreferences.edit().clear().commit()
                        UtilityFunctions.showAlertOnActivity(
                                this@Orbit10HomeUserActivity,
                                getString(R.string.your_account_locked),
                                getString(R.string.ok),
                                "",
                                false,
                                false,
                                {
                                    startActivity(Intent(this@Orbit10HomeUserActivity, Orbit02LoginUserActivity::class.java))
                                    finishAffinity()
                                }, {
                        })
                    } else {
                        val editor = sharedPreferences.edit()
                        editor.putBoolean(Constants.PREFS_STUDENT_UNIQUE, true)
                        editor.apply()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Fetches the notification count with the stored user id and token, then shows or hides the
     * badge frame that opens the notification list.
     */
    private inner class GetNotificationCount : AsyncTaskCoroutine<Void, JSONObject>() {
        override fun doInBackground(vararg params: Void): JSONObject {
            val jsonParser = JsonParser()
            val params: MutableMap<String, String> = HashMap()
            params["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            return jsonParser.makeHttpRequest("https://portal.example/api/student/get_notification_count", "POST", params)
        }

        override fun onPostExecute(result: JSONObject?) {
            try {
                if (result != null) {
                    if (result.getBoolean("status")) {
                        val count: String = result.getString("data")
                        // The count arrives as a string. For example, "3" parses to 3, so the
                        // badge shows "3", while "0", "-1" or a non-number hide it. A false status
                        // skips this block and leaves the badge as it was.
                        if (count.toLongOrNull() != null && count.toLongOrNull()!! > 0) {
                            countTV.text = count
                            notificationsFL.visibility = View.VISIBLE
                        } else {
                            notificationsFL.visibility = View.GONE
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
