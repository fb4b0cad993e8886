/*
 * Checks the code the user types against the otp held in the companion object. On a match it opens
 * login in a fresh task. The number the code was sent to is shown from mobileNo.
 */
package com.zenbevex.views

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenbevex.R

class Orbit04VerifyOTPActivity : AppCompatActivity() {
    private lateinit var mobileTV: TextView
    private lateinit var otpEditText: EditText
    private lateinit var verifyButton: Button

    companion object {
        // Set by Orbit06RegisterUserActivity before it opens this screen.
        var userId = ""
        var mobileNo = ""
        /**
         * Companion values last only as long as the process. After a restart they are empty, and
         * since an empty entry is refused first, every code typed is then reported wrong.
         */
        var otp = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit04_verify_otp)
        mobileTV = findViewById(R.id.mobileTV)
        otpEditText = findViewById(R.id.otpEditText)
        verifyButton = findViewById(R.id.verifyButton)

        mobileTV.text = getString(R.string.otp_sent_to, mobileNo)

        verifyButton.setOnClickListener {
            // The input is trimmed, so " 1234 " matches "1234".
            val typedOtp = otpEditText.text.toString().trim()
            if (typedOtp.isEmpty()) {
                otpEditText.error = getString(R.string.required)
                otpEditText.requestFocus()
            } else if (typedOtp != otp) {
                otpEditText.error = getString(R.string.wrong_otp)
                otpEditText.requestFocus()
            } else {
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back can't
                // return to any earlier screen.
                startActivity(Intent(this, Orbit02LoginUserActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        }
    }
}
