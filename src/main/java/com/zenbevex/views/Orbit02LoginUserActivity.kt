/*
 * Runs the sign-in screen. A button tap reads and trims the username and password, checks that
 * both are filled and that the device is online, and then starts a background task that posts them
 * to the login endpoint. On a successful response the student's details are written to private
 * shared preferences. The user is then sent to the home screen or to course selection, and the
 * back stack is cleared. The `username` and `password` fields are set by the click listener and
 * read later by `validateFields` and `doInBackground`, so those two always see the values from the
 * latest tap.
 */
package com.zenbevex.views

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenbevex.R
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class Orbit02LoginUserActivity : AppCompatActivity() {
    private var sharedPreferences: SharedPreferences? = null

    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var loginButton: Button
    private lateinit var registerButton: TextView

    private lateinit var loginScrollView: ScrollView

    /**
     * These hold the trimmed values captured at tap time. The request is built from them, not from
     * the `EditText`s, so what is sent is exactly what was validated.
     */
    private var username = ""
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit02_login_user)

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)

        usernameEditText = findViewById(R.id.usernameEditText)
        passwordEditText = findViewById(R.id.passwordEditText)
        loginButton = findViewById(R.id.loginButton)
        registerButton = findViewById(R.id.registerButton)

        loginScrollView = findViewById(R.id.loginScrollView)

        // Build the "don't have an account? register" text
        val registerString = SpannableStringBuilder()

        val dontHaveAccount = SpannableString(getString(R.string.don_t_have_an_account))

        val registerText = SpannableString(getString(R.string.register))
        // The span covers the whole register word. Tapping it opens registration without finishing
        // this activity, so back returns here.
        registerText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // go to register page
                startActivity(Intent(this@Orbit02LoginUserActivity, Orbit06RegisterUserActivity::class.java))
            }
        }, 0, registerText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // The result reads as the prompt, one space, then the clickable word.
        registerString.append(dontHaveAccount).append(" ").append(registerText)

        registerButton.text = registerString
        // Without `LinkMovementMethod` the `TextView` does not pass taps to the `ClickableSpan`.
        registerButton.movementMethod = LinkMovementMethod.getInstance()

        loginButton.setOnClickListener {
            // Trimming makes whitespace-only input count as empty in `validateFields`.
            username = usernameEditText.text.toString().trim()
            password = passwordEditText.text.toString().trim()

            if(validateFields()){
                if (ConnectionDetector.isConnected(this)) {
                    LoginBackground().execute()
                } else {
                    ConnectionDetector.errorSnackbar(loginScrollView, this)
                }
            }
        }
    }

    /**
     * The username is checked first, so when both fields are blank only the username shows the
     * error and takes focus. Returns true only when both are non-empty.
     */
    private fun validateFields() : Boolean {
        if(username.isEmpty()){
            usernameEditText.error = getString(R.string.required)
            usernameEditText.requestFocus()
            return false
        }else if(password.isEmpty()){
            passwordEditText.error = getString(R.string.required)
            passwordEditText.requestFocus()
            return false
        }
        return true
    }

    @SuppressLint("StaticFieldLeak")
    inner class LoginBackground: AsyncTaskCoroutine<Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit02LoginUserActivity)
        }

        /**
         * Sends the two captured values as POST form parameters. The parsed `JSONObject` is passed
         * to `onPostExecute`.
         */
        override fun doInBackground(vararg p0: Void?): JSONObject? {
            val jsonParser = JsonParser()
            val params: HashMap<String, String> = HashMap<String, String>()

            params["username"] = username
            params["password"] = password

            return jsonParser.makeHttpRequest("https://learning-service.example/api/student/login", "POST", params)
        }

        /**
         * The progress dialog is closed in every case. When the result is null, nothing further is
         * shown.
         */
        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()

            if(result != null){
                try {
                    // A false status shows the server's `message` in an alert instead of signing
                    // in.
                    if (result.getBoolean("status")){
                        val student: JSONObject = result
                            .getJSONObject("data")
                            .getJSONObject("student")

                        // All puts are batched on one editor and committed only by the `apply`
                        // call below. If a `getString` throws first, none of these values are
                        // saved.
                        val editor: SharedPreferences.Editor? = sharedPreferences?.edit()

                        editor?.putString(
                            Constants.PREFS_STUDENT_USER_ID, student.getString("id").trim())

                        editor?.putString(
                            Constants.PREFS_STUDENT_NAME, student.getString("name").trim())

                        editor?.putString(
                            Constants.PREFS_STUDENT_TOKEN, student.getString("token").trim())

                        editor?.putString(
                            Constants.PREFS_ACCOUNT_EXPIRY, student.getString("payment_expiry").trim())

                        editor?.putString(
                            Constants.PREFS_STUDENT_CLASS, student.getString("class_id").trim())

                        editor?.putString(
                            Constants.PREFS_STUDENT_SUBJECTS, student.getString("subject_ids").trim())

                        // The username stored is the trimmed value the user typed, not a field
                        // from the response.
                        editor?.putString(Constants.PREFS_STUDENT_USERNAME, username)

                        // account type: 0 = demo, 1 = full
                        val isDemoAccount: Boolean = student.getBoolean("demo")
                        // The `demo` boolean selects the stored account type: `DEMO` when true,
                        // `STUDENT` otherwise.
                        if (isDemoAccount){
                            editor?.putInt(
                                Constants.PREFS_ACCOUNT_TYPE,
                                Constants.DEMO)
                        }else{
                            editor?.putInt(
                                Constants.PREFS_ACCOUNT_TYPE,
                                Constants.STUDENT)
                        }

                        editor?.putBoolean(Constants.PREFS_IS_LOGIN, true)

                        editor?.putBoolean(Constants.PREFS_STUDENT_UNIQUE, false)
                        // `apply` writes to disk asynchronously. The in-memory preferences already
                        // hold the new values when the next activity starts.
                        editor?.apply()

                        // Both ids must be non-blank after trimming to go home. For example,
                        // `class_id` "3" with `subject_ids` "" leads to course selection.
                        if (student.getString("class_id").trim().isNotEmpty()
                            && student.getString("subject_ids").trim().isNotEmpty()){
                            startActivity(Intent(this@Orbit02LoginUserActivity,
                                Orbit10HomeUserActivity::class.java))
                        }else{
                            startActivity(Intent(this@Orbit02LoginUserActivity,
                                Orbit07ChooseCourseActivity::class.java))
                        }

                        // `finishAffinity` removes this activity and those below it in the task,
                        // so back from the next screen does not return to login.
                        finishAffinity()
                        finish()
                    }else{
                        // The alert has an empty second button label and no-op actions. It can be
                        // closed with back but not by touching outside it.
                        UtilityFunctions.showAlertOnActivity(this@Orbit02LoginUserActivity,
                            result.getString("message"), getString(R.string.ok), "",
                            cancelableOuter = false,
                            cancelableBack = true,
                            okAction = {

                            },
                            cancelAction = {

                            })
                    }
                } catch (e: JSONException) {
                    // A missing key or a wrongly typed value anywhere in the response lands here
                    // and is shown as the same snackbar used for a lost connection.
                    e.printStackTrace()
                    ConnectionDetector.errorSnackbar(loginScrollView, this@Orbit02LoginUserActivity)
                }
            }
        }
    }
}
