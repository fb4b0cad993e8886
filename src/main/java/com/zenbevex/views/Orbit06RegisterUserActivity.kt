/*
 * Collects four registration fields, checks them locally, and sends them in a background task to
 * create a demo account. The click listener copies the trimmed input into the activity's string
 * fields. Both validateFields and the inner task read those fields, so they must be set before
 * either runs. A request starts only when every field passes and ConnectionDetector reports a
 * connection; otherwise a snackbar appears on the scroll view. On success, the returned user id
 * and otp, plus the entered mobile number, are stored on Orbit04VerifyOTPActivity before that
 * screen is started.
 */
package com.zenbevex.views

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.zenbevex.R
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import org.json.JSONException
import org.json.JSONObject

class Orbit06RegisterUserActivity : AppCompatActivity() {
    private lateinit var nameEditText: EditText
    private lateinit var usernameEditText: EditText
    private lateinit var mobileEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var registerButton: Button
    private lateinit var registerScrollView: ScrollView

    /**
     * Snapshots of the form taken on each click; the task reads these rather than the views, so
     * edits made after the click are not sent.
     */
    private var name = ""
    private var username = ""
    private var mobile = ""
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit06_register_user)
        nameEditText = findViewById(R.id.nameEditText)
        usernameEditText = findViewById(R.id.usernameEditText)
        mobileEditText = findViewById(R.id.mobileEditText)
        passwordEditText = findViewById(R.id.passwordEditText)
        registerButton = findViewById(R.id.registerButton)
        registerScrollView = findViewById(R.id.registerScrollView)
        registerButton.setOnClickListener {
            // Every value, including the password, is trimmed, so input made only of spaces counts
            // as empty.
            name = nameEditText.text.toString().trim()
            username = usernameEditText.text.toString().trim()
            mobile = mobileEditText.text.toString().trim()
            password = passwordEditText.text.toString().trim()
            if (validateFields()) {
                if (ConnectionDetector.isConnected(this)) {
                    CreateDemoAccountBackground().execute()
                } else {
                    ConnectionDetector.errorSnackbar(registerScrollView, this)
                }
            }
        }
    }

    // Marks every invalid field with an error and focuses the first one.
    private fun validateFields(): Boolean {
        // Tracks overall validity and also whether a field has taken focus yet, so only the first
        // failing field in form order gets focus. For example, an empty name with mobile "12345"
        // marks both fields, focuses the name field and returns false.
        var isValid = true
        if (name.isEmpty()) {
            nameEditText.error = getString(R.string.required)
            nameEditText.requestFocus()
            isValid = false
        }
        if (username.isEmpty()) {
            usernameEditText.error = getString(R.string.required)
            if (isValid) {
                usernameEditText.requestFocus()
            }
            isValid = false
        }
        if (mobile.isEmpty()) {
            mobileEditText.error = getString(R.string.required)
            if (isValid) {
                mobileEditText.requestFocus()
            }
            isValid = false
        } else if (mobile.length != 10) {
            mobileEditText.error = getString(R.string.ten_num_require)
            if (isValid) {
                mobileEditText.requestFocus()
            }
            isValid = false
        }
        if (password.isEmpty()) {
            passwordEditText.error = getString(R.string.required)
            if (isValid) {
                passwordEditText.requestFocus()
            }
            isValid = false
        }
        return isValid
    }

    /**
     * An inner class, so it can read the activity's snapshot fields and views; its result is the
     * parsed reply, or null.
     */
    inner class CreateDemoAccountBackground : AsyncTaskCoroutine<Void?, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // This progress dialog is dismissed first thing in onPostExecute for every outcome,
            // including a null reply.
            UtilityFunctions.showProgressDialog(this@Orbit06RegisterUserActivity)
        }

        override fun doInBackground(vararg voids: Void?): JSONObject? {
            val jsonParser = JsonParser()
            // The keys name, username, mobile and password are the parameter names passed with
            // method POST.
            val hashMap = HashMap<String, String>()
            hashMap["name"] = name
            hashMap["username"] = username
            hashMap["mobile"] = mobile
            hashMap["password"] = password
            return jsonParser.makeHttpRequest("https://demo-host.example/api/student/create_demo_account", "POST", hashMap)
        }

        override fun onPostExecute(jsonObject: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()
            // A null reply ends the task silently once the dialog is closed.
            if (jsonObject != null) {
                try {
                    // Expects a boolean status and, when true, a data object holding otp and
                    // user_id strings; a missing key or wrong type throws JSONException and ends
                    // in the snackbar below.
                    if (jsonObject.getBoolean("status")) {
                        val otp = jsonObject.getJSONObject("data").getString("otp").trim()
                        val userId = jsonObject.getJSONObject("data").getString("user_id").trim()
                        // These values must be set before startActivity, because the Intent that
                        // opens the verification screen carries no extras.
                        Orbit04VerifyOTPActivity.userId = userId
                        Orbit04VerifyOTPActivity.mobileNo = mobile
                        Orbit04VerifyOTPActivity.otp = otp
                        startActivity(Intent(this@Orbit06RegisterUserActivity, Orbit04VerifyOTPActivity::class.java))
                    } else {
                        // When status is false, the reply's message is shown in an alert with an
                        // OK button; a missing message key also lands in the catch.
                        UtilityFunctions.showAlertOnActivity(this@Orbit06RegisterUserActivity, jsonObject.getString("message"), getString(R.string.ok), "", false, true, { }, { })
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    ConnectionDetector.errorSnackbar(registerScrollView, this@Orbit06RegisterUserActivity)
                }
            }
        }
    }
}
