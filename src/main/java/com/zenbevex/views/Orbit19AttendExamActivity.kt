/*
 * Runs a timed multiple-choice exam for the exam passed in the intent: it downloads the questions,
 * shows them one at a time, and asks for confirmation before each answer is recorded. Each
 * question is drawn by loadExamQuestions, which also re-registers the option listeners for that
 * question. Those listeners call submitAnswer, which updates the running score and, outside trial
 * mode, posts the growing answer array after every answer. The Next button moves forward, then
 * switches to reviewing skipped questions, and finally calls getExamData to post the completed
 * exam; the countdown timer calls getExamData when it runs out. The score counters, answer array
 * and question list are shared fields, and the question list stays empty until
 * GetExamQnsAndAnsList has filled it.
 */
package com.zenbevex.views

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ankushgrover.hourglass.Hourglass
import com.squareup.picasso.Picasso
import com.zenbevex.R
import com.zenbevex.model.Exam
import com.zenbevex.model.ExamQns
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.Constants
import com.zenbevex.utils.JsonParser
import com.zenbevex.utils.UtilityFunctions

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Orbit19AttendExamActivity : AppCompatActivity() {
    lateinit var attendExamScrollView: ScrollView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var backIV: ImageView
    /**
     * Shows the remaining time as minutes and seconds, updated by the Hourglass tick callback.
     */
    lateinit var timeTextView: TextView
    private lateinit var examNameTextView: TextView
    /**
     * The right and wrong labels start hidden for every question, and only trial exams make one of
     * them visible after an answer.
     */
    lateinit var wrongTV:TextView
    lateinit var rightTV:TextView
    private lateinit var slNoQuestion: TextView
    private lateinit var questionTextView: TextView
    private lateinit var questionTextWebView: WebView
    private lateinit var questionImageView: ImageView
    private lateinit var answersImageView: ImageView
    lateinit var optionALL: LinearLayoutCompat
    lateinit var radioA: RadioButton
    private lateinit var option1TextView: TextView
    lateinit var optionBLL: LinearLayoutCompat
    lateinit var radioB: RadioButton
    private lateinit var option2TextView: TextView
    lateinit var optionCLL: LinearLayoutCompat
    lateinit var radioC: RadioButton
    private lateinit var option3TextView: TextView
    lateinit var optionDLL: LinearLayoutCompat
    lateinit var radioD: RadioButton
    private lateinit var option4TextView: TextView
    lateinit var nextQnExamButton: Button
    lateinit var skipQnExamButton:Button
    lateinit var explanationLL: LinearLayoutCompat
    private lateinit var explanationTV: TextView
    private lateinit var hintTextWebView: WebView
    lateinit var skippedTitleTV:TextView
    lateinit var skippedRecyclerView:RecyclerView
    /**
     * Adapter for the horizontal strip of skipped question numbers; its data is skippedQnsIndex
     * itself.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<SkippedQuestionAdapter.ViewHolder>
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Read from the "exam_class" extra; the activity ends if it is absent, so later code can
     * dereference it with !!.
     */
    private var exam:Exam? = null
    private var examID = ""
    /**
     * Replaced as a whole when the questions load. Each ExamQns also carries the learner's
     * selected_answer, and a non-empty value marks that question as answered.
     */
    var examQnList = ArrayList<ExamQns>()
    /**
     * Positions in examQnList of skipped questions, in the order they were skipped. Entries are
     * removed as they are answered during review.
     */
    var skippedQnsIndex = ArrayList<Int>()
    /**
     * Index of the question shown during the forward pass.
     */
    var curQnNo = 0
    /**
     * Switches the screen to reviewing skipped questions. It is set to true when review starts and
     * is never set back to false here.
     */
    var showingSkipped = false
    /**
     * Position inside skippedQnsIndex, not inside examQnList; -1 until review begins.
     */
    var skippedCurIndex = -1
    private var hourglass: Hourglass? = null
    /**
     * Exam length in milliseconds, used as the Hourglass start time.
     */
    private var timeInMillis = 0L
    /**
     * Sum of correct_mark over every correct answer so far.
     */
    private var correctMark = 0
    /**
     * Count of wrong answers, divided by minus_per to work out the negative marking.
     */
    private var wrongCount = 0
    /**
     * Holds one {id, ea} object per recorded answer; each upload sends the whole array, not just
     * the latest entry.
     */
    private var submitJSONArray = JSONArray()
    /**
     * When set, both uploads go to the retry endpoint and include retry_id.
     */
    private var reAttempt = false
    /**
     * Trial exams show right or wrong at once, send nothing per answer, and ask at the end whether
     * to save.
     */
    var trialExam = false
    /**
     * Sent as retry_id when reAttempt is set.
     */
    private var retryId = 0L

    /**
     * Blocks the option listeners once the shown question has an answer. submitAnswer sets it, and
     * loadExamQuestions recomputes it on every render.
     */
    private var isSelected = false

    /**
     * Reads the exam and its flags from the intent, binds the views, and sets the timer length. It
     * starts the question download when online and installs the Next, Skip and refresh handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit19_attend_exam)

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

        try {
            exam = intent.getSerializableExtra("exam_class") as Exam?

            reAttempt = intent.getBooleanExtra("re_attempt", false)
            trialExam = intent.getBooleanExtra("trial_exam", false)
        } catch (e: Exception) {
            finish()
        }

        // finish() does not stop onCreate, so the return keeps the code below from running without
        // an exam. A cast that throws above leaves exam null and also ends here.
        if(exam == null) {
            finish()
            return
        }

        examID = exam!!.id

        attendExamScrollView = findViewById(R.id.attendExamScrollView)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        backIV = findViewById(R.id.backIV)
        timeTextView = findViewById(R.id.timeTextView)
        examNameTextView = findViewById(R.id.examNameTextView)
        wrongTV = findViewById(R.id.wrongTV)
        rightTV = findViewById(R.id.rightTV)
        slNoQuestion = findViewById(R.id.slNoQuestion)
        questionTextView = findViewById(R.id.questionTextView)
        questionTextWebView = findViewById(R.id.questionTextWebView)

        questionImageView = findViewById(R.id.questionImageView)
        answersImageView = findViewById(R.id.answersImageView)

        optionALL = findViewById(R.id.optionALL)
        radioA = findViewById(R.id.radioA)
        option1TextView = findViewById(R.id.option1TextView)
        optionBLL = findViewById(R.id.optionBLL)
        radioB = findViewById(R.id.radioB)
        option2TextView = findViewById(R.id.option2TextView)
        optionCLL = findViewById(R.id.optionCLL)
        radioC = findViewById(R.id.radioC)
        option3TextView = findViewById(R.id.option3TextView)
        optionDLL = findViewById(R.id.optionDLL)
        radioD = findViewById(R.id.radioD)
        option4TextView = findViewById(R.id.option4TextView)

        explanationLL = findViewById(R.id.explanationLL)
        explanationTV = findViewById(R.id.explanationTV)
        hintTextWebView = findViewById(R.id.hintTextWebView)

        nextQnExamButton = findViewById(R.id.nextQnExamButton)
        skipQnExamButton = findViewById(R.id.skipQnExamButton)

        skippedTitleTV = findViewById(R.id.skippedTitleTV)
        skippedRecyclerView = findViewById(R.id.skippedRecyclerView)

        // The skipped strip stays hidden until review begins, and the Skip button is offered only
        // in the forward pass.
        skippedTitleTV.visibility = View.GONE
        skippedRecyclerView.visibility = View.GONE
        skipQnExamButton.visibility = View.VISIBLE

        // Neither the back arrow nor the back button closes the activity; both only show this
        // reminder.
        backIV.setOnClickListener {
            Toast.makeText(this, getString(R.string.complete_exam_exit), Toast.LENGTH_LONG).show()
        }

        // exam_duration counts minutes, so a value of 45 gives 45 × 60000 = 2,700,000 ms.
        timeInMillis = (exam!!.exam_duration.toLong())*60000

        examNameTextView.text = exam!!.title

        // Offline, only a snackbar appears and the list stays empty; swipe-to-refresh re-renders
        // but does not retry the download.
        if(ConnectionDetector.isConnected(this)) {
            GetExamQnsAndAnsList().execute()
        } else {
            ConnectionDetector.errorSnackbar(attendExamScrollView, this)
        }

        // Horizontal strip, so skipped numbers sit side by side above the question.
        viewManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        viewAdapter = SkippedQuestionAdapter()

        skippedRecyclerView.apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            setItemViewCacheSize(20)

            // use a linear layout manager
            layoutManager = viewManager

            // specify the adapter
            adapter = viewAdapter

        }

        // Three cases. On the last question with skips pending and review not yet started, Next
        // enters review at the first skipped entry. In the forward pass before the last question,
        // it advances. Otherwise (the last question with nothing skipped, or any press during
        // review) it confirms and submits. Example: with 10 questions and skipped [2, 5], Next on
        // index 9 shows "Q 3.".
        nextQnExamButton.setOnClickListener {
            if(curQnNo == (examQnList.size - 1) && skippedQnsIndex.isNotEmpty() && !showingSkipped) {
                showingSkipped = true

                skippedTitleTV.visibility = View.VISIBLE
                skippedRecyclerView.visibility = View.VISIBLE

                skipQnExamButton.visibility = View.GONE

                skippedCurIndex = 0
                loadExamQuestions()
            } else if(curQnNo != (examQnList.size - 1) && !showingSkipped) {
                curQnNo++
                loadExamQuestions()
            } else {
                // The connection is checked before confirming, because submission uploads straight
                // away.
                if(ConnectionDetector.isConnected(this)) {
                    UtilityFunctions.showAlertOnActivity(this, getString(R.string.are_you_sure), getString(R.string.yes), getString(R.string.no), true, true,
                        {
                            getExamData()
                        },
                        {})
                } else {
                    ConnectionDetector.errorSnackbar(attendExamScrollView, this)
                }
            }
        }

        skipQnExamButton.setOnClickListener {
            UtilityFunctions.showAlertOnActivity(this, getString(R.string.are_you_sure), getString(R.string.yes), getString(R.string.no), true, true,
                {
                    // remember the current question and move on
                    skippedQnsIndex.add(curQnNo)
                    viewAdapter.notifyDataSetChanged()
                    // Going through Next means that skipping the last question starts review at
                    // once, with that question already in the list.
                    nextQnExamButton.performClick()
                },
                {})
        }

        // Re-renders the current question only. Answered questions stay locked because isSelected
        // is recomputed from selected_answer.
        swipeRefreshLayout.setOnRefreshListener {
            loadExamQuestions()
        }
    }

    override fun onBackPressed() {
        Toast.makeText(this, getString(R.string.complete_exam_exit), Toast.LENGTH_LONG).show()
    }

    /**
     * The countdown is paused while the activity is in the background, so exam time only runs
     * while it is visible. The safe call covers the time before the timer exists.
     */
    override fun onPause() {
        hourglass?.pauseTimer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hourglass?.resumeTimer()
    }

    /**
     * Restores the default background on all four option rows before a new question is drawn.
     */
    private fun setAnswersBlack() {
        optionALL.background = ContextCompat.getDrawable(this, R.drawable.v2_layout_back_exam_option)
        optionBLL.background = ContextCompat.getDrawable(this, R.drawable.v2_layout_back_exam_option)
        optionCLL.background = ContextCompat.getDrawable(this, R.drawable.v2_layout_back_exam_option)
        optionDLL.background = ContextCompat.getDrawable(this, R.drawable.v2_layout_back_exam_option)
    }

    /**
     * Also used when the learner declines a confirmation, so no option stays ticked.
     */
    internal fun setRadioUnchecked() {
        radioA.isChecked = false
        radioB.isChecked = false
        radioC.isChecked = false
        radioD.isChecked = false
    }


    /**
     * Draws the current question from either the forward pass or the review list and chooses
     * image, WebView or text display for the question, answers and hint. It then replaces the
     * option listeners with ones that capture this question, so clicks always act on the question
     * drawn last.
     */
    @SuppressLint("SetTextI18n")
    internal fun loadExamQuestions() {
        swipeRefreshLayout.isRefreshing = false
        wrongTV.visibility = View.GONE
        rightTV.visibility = View.GONE

        // Local to this render and captured by the four listeners below, so it starts at 0 for
        // every question.
        var selectedOption = 0

        setRadioUnchecked()
        setAnswersBlack()

        explanationLL.visibility = View.GONE

        slNoQuestion.text = ""

        val curExamQn:ExamQns

        // In review the question comes through skippedQnsIndex. Example: with [2, 5] and
        // skippedCurIndex 1, it shows examQnList[5] labelled "Q 6.". An index out of range is
        // caught and the method returns after clearing the options.
        if(showingSkipped) {
            try {
                skipQnExamButton.visibility = View.GONE

                val skippedIndex = skippedQnsIndex[skippedCurIndex]
                curExamQn = examQnList[skippedIndex]

                slNoQuestion.text = "Q ${skippedIndex+1}."
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        } else {
            // A curQnNo outside the list, such as before the questions have loaded, is caught here
            // and leaves a blank, cleared screen.
            try {
                skipQnExamButton.visibility = View.VISIBLE
                curExamQn = examQnList[curQnNo]

                slNoQuestion.text = "Q ${curQnNo+1}."
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        // A question already answered stays locked, also when it is shown again by a refresh.
        isSelected = curExamQn.selected_answer.isNotEmpty()

        // For "IMG" questions the question field holds an image path relative to the server base;
        // the image is fetched with Picasso and resized to 300 by 400.
        if(curExamQn.qn_type == "IMG") {
            questionImageView.visibility = View.VISIBLE
            questionTextWebView.visibility = View.GONE
            questionTextView.visibility = View.GONE

            Picasso.get().load("https://exam-portal.example/" + curExamQn.question).resize(300, 400).into(questionImageView)
        } else {
            // Text containing an <img tag, in any letter case, goes to the WebView; all other text
            // is rendered with fromHtml in the TextView.
            if(curExamQn.question.contains("<img ", true)){
                questionImageView.visibility = View.GONE
                questionTextView.visibility = View.GONE
                questionTextWebView.visibility = View.VISIBLE
                // The markup is encoded as UTF-8 bytes and then Base64, and passed with the
                // "base64" encoding argument, so characters such as # or % in the HTML reach the
                // WebView unchanged.
                val data: ByteArray = (curExamQn.question).toByteArray(Charsets.UTF_8)
                val base64 = Base64.encodeToString(data, Base64.NO_PADDING)
                questionTextWebView.settings.javaScriptEnabled = true
                questionTextWebView.settings.loadWithOverviewMode = true
                questionTextWebView.settings.useWideViewPort = true
                questionTextWebView.settings.setSupportZoom(false)
                questionTextWebView.settings.builtInZoomControls = true
                questionTextWebView.settings.displayZoomControls = false
                questionTextWebView.isVerticalScrollBarEnabled = true;
                questionTextWebView.isHorizontalScrollBarEnabled = true
                questionTextWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                questionTextWebView.isScrollbarFadingEnabled = false
                questionTextWebView.scrollTo(0, 0)
                questionTextWebView.loadData(base64, "text/html", "base64")
            } else {
                questionImageView.visibility = View.GONE
                questionTextView.visibility = View.VISIBLE
                questionTextWebView.visibility = View.GONE

                questionTextView.text = UtilityFunctions.fromHtml(curExamQn.question)
            }
        }

        // For "IMG" answers, a single picture taken from option_a shows all four choices, and the
        // option labels are reduced to the letters A to D.
        if(curExamQn.ans_type == "IMG") {
            answersImageView.visibility = View.VISIBLE

            Picasso.get().load("https://exam-portal.example/" + curExamQn.option_a).resize(300, 400).into(answersImageView)

            option1TextView.text = "A"
            option2TextView.text = "B"
            option3TextView.text = "C"
            option4TextView.text = "D"
        } else {
            answersImageView.visibility = View.GONE

            option1TextView.text = UtilityFunctions.fromHtml(curExamQn.option_a)
            option2TextView.text = UtilityFunctions.fromHtml(curExamQn.option_b)
            option3TextView.text = UtilityFunctions.fromHtml(curExamQn.option_c)
            option4TextView.text = UtilityFunctions.fromHtml(curExamQn.option_d)
        }

        // The explanation block is shown only when the hint is non-empty and is not one of the two
        // empty-paragraph forms; otherwise it stays hidden from the reset above.
        if(curExamQn.hint.isNotEmpty() && curExamQn.hint!="<p>.</p>" && curExamQn.hint!="<p></p>") {
            explanationLL.visibility = View.VISIBLE
            if(curExamQn.hint.contains("<img ", true)){
                explanationTV.visibility = View.GONE
                hintTextWebView.visibility = View.VISIBLE
                val data: ByteArray = (curExamQn.hint).toByteArray(Charsets.UTF_8)
                val base64 = Base64.encodeToString(data, Base64.NO_PADDING)
                hintTextWebView.settings.javaScriptEnabled = true
                hintTextWebView.settings.loadWithOverviewMode = true
                hintTextWebView.settings.useWideViewPort = true
                hintTextWebView.settings.setSupportZoom(false)
                hintTextWebView.settings.builtInZoomControls = true
                hintTextWebView.settings.displayZoomControls = false
                hintTextWebView.isVerticalScrollBarEnabled = true;
                hintTextWebView.isHorizontalScrollBarEnabled = true
                hintTextWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                hintTextWebView.isScrollbarFadingEnabled = false
                hintTextWebView.scrollTo(0, 0)
                hintTextWebView.loadData(base64, "text/html", "base64")
            } else {
                explanationTV.visibility = View.VISIBLE
                hintTextWebView.visibility = View.GONE
                explanationTV.text = UtilityFunctions.fromHtml(curExamQn.hint)
            }
        }


        // Tapping an option's text clicks its radio button, so both routes go through the same
        // checks.
        option1TextView.setOnClickListener {
            radioA.performClick()
        }

        // Ignored once the question is answered. After "Yes", the letter is stored on the question
        // and submitAnswer scores and sends it; after "No", every radio is cleared.
        radioA.setOnClickListener {
            if(isSelected)
                return@setOnClickListener

            // Skips any click that leaves this radio unchecked, so only a click that ticks it asks
            // for confirmation.
            if(!radioA.isChecked)
                return@setOnClickListener

            // Does not ask again for the option already confirmed in this render.
            if(selectedOption != 1) {
                UtilityFunctions.showAlertOnActivity(this, "Are you sure ?", "Yes", "No", true, false,
                    {
                        selectedOption = 1
                        curExamQn.selected_answer = "A"
                        submitAnswer(curExamQn)
                    },
                    {
                        setRadioUnchecked()
                    })
            }
        }

        // Same route as option A, through radio B.
        option2TextView.setOnClickListener {
            radioB.performClick()
        }

        // Same checks and confirmation as option A, recording "B".
        radioB.setOnClickListener {
            if(isSelected)
                return@setOnClickListener

            if(!radioB.isChecked)
                return@setOnClickListener

            if(radioB.isChecked) {
                if(selectedOption != 2)
                    UtilityFunctions.showAlertOnActivity(this, "Are you sure ?", "Yes", "No", true, false,
                        {
                            selectedOption = 2
                            curExamQn.selected_answer = "B"
                            submitAnswer(curExamQn)
                        },
                        {
                            setRadioUnchecked()
                        })
            }
        }

        // Same route as option A, through radio C.
        option3TextView.setOnClickListener {
            radioC.performClick()
        }

        // Same checks and confirmation as option A, recording "C".
        radioC.setOnClickListener {
            if(isSelected)
                return@setOnClickListener

            if(!radioC.isChecked)
                return@setOnClickListener

            if(selectedOption != 3)
                UtilityFunctions.showAlertOnActivity(this, "Are you sure ?", "Yes", "No", true, false,
                    {
                        selectedOption = 3
                        curExamQn.selected_answer = "C"
                        submitAnswer(curExamQn)
                    },
                    {
                        setRadioUnchecked()
                    })
        }

        // Same route as option A, through radio D.
        option4TextView.setOnClickListener {
            radioD.performClick()
        }

        // Same checks and confirmation as option A, recording "D".
        radioD.setOnClickListener {
            if(isSelected)
                return@setOnClickListener

            if(!radioD.isChecked)
                return@setOnClickListener

            if(selectedOption != 4)
                UtilityFunctions.showAlertOnActivity(this, "Are you sure ?", "Yes", "No", true, false,
                    {
                        selectedOption = 4
                        curExamQn.selected_answer = "D"
                        submitAnswer(curExamQn)
                    },
                    {
                        setRadioUnchecked()
                    })
        }
    }

    /**
     * Scores the confirmed answer, and in review moves on to the next skipped question; depending
     * on mode it then uploads progress or the final result. Marks use integer division. With
     * correct_mark 4, minus_per 3 and minus_mark 1, 5 right and 4 wrong give 20 minus (4/3 = 1) ×
     * 1 = 19. A null minus_per counts as 1, and a null correct_mark or minus_mark counts as 0.
     */
    internal fun submitAnswer(curExamQn: ExamQns) {
        // Locks this question's options at once, before any upload.
        isSelected = true

        if(curExamQn.selected_answer == curExamQn.correct_answer) {
            correctMark += (exam?.correct_mark?.toInt() ?: 0)
        } else {
            wrongCount++
        }

        if(trialExam) {
            rightTV.visibility = if(curExamQn.selected_answer == curExamQn.correct_answer) View.VISIBLE else View.GONE
            wrongTV.visibility = if(curExamQn.selected_answer == curExamQn.correct_answer) View.GONE else View.VISIBLE
        }

        val penaltyCount = wrongCount/(exam?.minus_per?.toInt() ?: 1)

        val neg = penaltyCount*(exam?.minus_mark?.toInt() ?: 0)

        // The answered entry leaves the skip list and review restarts at its first remaining
        // entry. When none remain, the answered question stays on screen and the title asks the
        // learner to submit.
        if(showingSkipped) {
            skippedQnsIndex.removeAt(skippedCurIndex)
            viewAdapter.notifyDataSetChanged()
            skippedCurIndex = 0
            if(skippedQnsIndex.size == 0){
                skippedTitleTV.text = getString(R.string.no_more_qns_submit_now)
            } else {
                skippedCurIndex = 0
                loadExamQuestions()
            }
        }

        // When this holds, the timer is stopped and the exam is finished from here, with the trial
        // and non-trial cases handled separately.
        if(examQnList.size < curQnNo && !showingSkipped) {
            hourglass?.stopTimer()
            hourglass = null

            if(trialExam) {
                UtilityFunctions.showAlertOnActivity(this, "Are you sure to save this to the database ?", "Yes", "No", true, false,
                    {
                        try {
                            // Trial exams do not upload per answer, so the array is rebuilt from
                            // every question with a selected_answer.
                            for(qns in examQnList) {
                                if(qns.selected_answer.isNotEmpty()) {
                                    val answerObject = JSONObject()
                                    answerObject.put("id", qns.id)
                                    answerObject.put("ea", qns.selected_answer)
                                    submitJSONArray.put(answerObject)
                                }
                            }

                            SubmitExam(submitJSONArray, (correctMark - neg)).execute()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    },
                    {
                        // Declining to save still ends the exam: the result screen gets the local
                        // question list and nothing is uploaded.
                        val customDialog = Dialog(this)
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                        customDialog.setCancelable(false)

                        customDialog.setContentView(R.layout.alert_dialog_exam_complete)

                        val viewResultButton = customDialog.findViewById<Button>(R.id.viewResultButton)
                        viewResultButton.setOnClickListener {
                            customDialog.dismiss()

                            startActivity(
                                Intent(this, Orbit22ShowResultActivity::class.java)
                                    .putExtra("exam_qn_list", examQnList)
                                    .putExtra("trial_exam", true)
                                    .putExtra("exam_class", exam as Serializable)
                            )
                            finish()
                        }

                        customDialog.show()
                    }
                )
            } else {
                try {
                    val answerObject = JSONObject()
                    answerObject.put("id", curExamQn.id)
                    answerObject.put("ea", curExamQn.selected_answer)
                    submitJSONArray.put(answerObject)

                    SubmitExam(submitJSONArray, (correctMark - neg)).execute()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } else {
            // Outside trial mode, this answer is appended and the whole array is posted as in
            // progress. A later post therefore also carries any answer whose earlier post failed.
            if(!trialExam) {
                try {
                    val answerObject = JSONObject()
                    answerObject.put("id", curExamQn.id)
                    answerObject.put("ea", curExamQn.selected_answer)
                    submitJSONArray.put(answerObject)

                    SubmitQuestion(submitJSONArray, (correctMark - neg)).execute()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Submits the finished exam, either from the Next confirmation or when the timer runs out. The
     * timer is stopped and released first so it cannot fire again. Trial exams get the
     * save-or-view choice; other exams post submitJSONArray, which already holds each answer
     * appended by submitAnswer, marked as complete.
     */
    internal fun getExamData() {
        hourglass?.stopTimer()
        hourglass = null

        if(trialExam) {
            UtilityFunctions.showAlertOnActivity(this, "Are you sure to save this to the database ?", "Yes", "No", true, false,
                {
                    val penaltyCount = wrongCount/(exam?.minus_per?.toInt() ?: 1)

                    val neg = penaltyCount*(exam?.minus_mark?.toInt() ?: 0)

                    for(qns in examQnList) {
                        if(qns.selected_answer.isNotEmpty()) {
                            val answerObject = JSONObject()
                            answerObject.put("id", qns.id)
                            answerObject.put("ea", qns.selected_answer)
                            submitJSONArray.put(answerObject)
                        }
                    }

                    SubmitExam(submitJSONArray, (correctMark - neg)).execute()
                },
                {
                    val customDialog = Dialog(this)
                    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    customDialog.setCancelable(false)

                    customDialog.setContentView(R.layout.alert_dialog_exam_complete)

                    val viewResultButton = customDialog.findViewById<Button>(R.id.viewResultButton)
                    viewResultButton.setOnClickListener {
                        customDialog.dismiss()

                        startActivity(
                            Intent(this, Orbit22ShowResultActivity::class.java)
                                .putExtra("exam_qn_list", examQnList)
                                .putExtra("trial_exam", true)
                                .putExtra("exam_class", exam as Serializable)
                        )
                        finish()
                    }

                    customDialog.show()
                }
            )

        } else {
            val penaltyCount = wrongCount/(exam?.minus_per?.toInt() ?: 1)

            val neg = penaltyCount*(exam?.minus_mark?.toInt() ?: 0)

            SubmitExam(submitJSONArray, (correctMark - neg)).execute()
        }
    }

    /**
     * Fetches the exam's questions in the background using the stored user id, token and exam id.
     * The result is parsed into examQnList, and the first question and the countdown start only
     * after a successful parse.
     */
    inner class GetExamQnsAndAnsList() : AsyncTaskCoroutine<Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()

            UtilityFunctions.showProgressDialog(this@Orbit19AttendExamActivity)
        }

        override fun doInBackground(vararg p0: Void?): JSONObject? {
            val jsonParser = JsonParser()

            val param = HashMap<String, String>()
            param["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            param["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            param["exam_id"] = examID

            return jsonParser.makeHttpRequest("https://exam-portal.example/api/student/get_exam_qn_ans_list", "POST", param)
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()

            if(result != null) {
                var message = ""
                try {
                    val responseSuccess = result.getBoolean("status")
                    if (responseSuccess) {

                        val array = result.getJSONArray("data")

                        // A new list replaces any earlier one, and every field is trimmed. A
                        // missing key throws JSONException, which ends in the connection-error
                        // alert below.
                        examQnList = ArrayList()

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

                        // An exam with no questions closes the activity without a message.
                        if(examQnList.size == 0) {
                            finish()
                        } else {
                            // Counters and answers are reset before the first question is shown,
                            // so a reload starts scoring from zero.
                            curQnNo = 0
                            correctMark = 0
                            wrongCount = 0
                            submitJSONArray = JSONArray()

                            loadExamQuestions()

                            // Ticks every 1000 ms. For example, 125000 ms remaining is 125 s and
                            // is shown as "02:05".
                            hourglass = object : Hourglass(timeInMillis, 1000) {
                                override fun onTimerTick(timeRemaining: Long) {
                                    val seconds = timeRemaining / 1000
                                    timeTextView.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                                }

                                // Time running out submits whatever has been answered, through the
                                // same path as the Next button.
                                override fun onTimerFinish() {
                                    getExamData()
                                }
                            }
                            hourglass!!.startTimer()
                        }
                    } else if (result.getString("data") == "token_expired") {
                        message = result.getString("message")
                        UtilityFunctions.showAlertOnActivity(this@Orbit19AttendExamActivity, message, getString(R.string.ok), "", false, false,
                            {
                                finish()
                            },
                            {})
                    } else {
                        message = result.getString("message")
                        UtilityFunctions.showAlertOnActivity(this@Orbit19AttendExamActivity, message, getString(R.string.ok), "", false, true,
                            {
                                finish()
                            },
                            {})
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    UtilityFunctions.showAlertOnActivity(this@Orbit19AttendExamActivity, getString(R.string.exam_connection_error), getString(R.string.ok), "", false, true,
                        {
                            finish()
                        },
                        {})
                }
            } else {
                UtilityFunctions.showAlertOnActivity(this@Orbit19AttendExamActivity, getString(R.string.exam_connection_error), getString(R.string.ok), "", false, true,
                    {
                        finish()
                    },
                    {})
            }
        }
    }

    /**
     * Uploads in-progress answers with completed set to "0". It shows no progress dialog, and the
     * result is only logged, so a failed upload does not interrupt the exam.
     */
    private inner class SubmitQuestion(val subJsonArray:JSONArray, val markScored: Int):AsyncTaskCoroutine<Void, JSONObject>() {

        override fun doInBackground(vararg p0: Void?): JSONObject? {
            val jsonParser = JsonParser()

            val param = HashMap<String, String>()
            param["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            param["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            param["exam_id"] = examID

            param["answer_arr"] = subJsonArray.toString()

            param["mark_scored"] = markScored.toString()

            param["completed"] = "0"

            // A re-attempt posts to the retry endpoint with retry_id; otherwise the normal submit
            // endpoint is used. SubmitExam makes the same choice.
            return if(reAttempt) {
                param["retry_id"] = retryId.toString()
                jsonParser.makeHttpRequest("https://exam-portal.example/api/student/retry_exam", "POST", param)
            } else {
                jsonParser.makeHttpRequest("https://exam-portal.example/api/student/submit_exam", "POST", param)
            }
        }

        override fun onPostExecute(result: JSONObject?) {
            try {
                val success:Boolean

                if(result != null) {
                    success = result.getBoolean("status")

                    if (success) {
                        Log.e("update", "success")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uploads the final answers with completed set to "1" behind a progress dialog. On success, a
     * completion dialog leads to the result screen. Trial exams pass the question list, and other
     * exams pass the mark.
     */
    inner class SubmitExam(val subJsonArray: JSONArray, val markScored: Int): AsyncTaskCoroutine<Void, JSONObject>() {

        override fun onPreExecute() {
            super.onPreExecute()

            UtilityFunctions.showProgressDialog(this@Orbit19AttendExamActivity)
        }

        override fun doInBackground(vararg p0: Void?): JSONObject? {
            val jsonParser = JsonParser()

            val param = HashMap<String, String>()
            param["user_id"] = sharedPreferences.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            param["token"] = sharedPreferences.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            param["exam_id"] = examID

            param["answer_arr"] = subJsonArray.toString()

            param["mark_scored"] = markScored.toString()

            param["completed"] = "1"

            return if(reAttempt) {
                param["retry_id"] = retryId.toString()
                jsonParser.makeHttpRequest("https://exam-portal.example/api/student/retry_exam", "POST", param)
            } else {
                jsonParser.makeHttpRequest("https://exam-portal.example/api/student/submit_exam", "POST", param)
            }
        }

        override fun onPostExecute(result: JSONObject?) {
            UtilityFunctions.dismissProgressDialog()

            try {
                val success:Boolean
                val message: String

                if(result != null) {
                    success = result.getBoolean("status")

                    if (success) {
                        val customDialog = Dialog(this@Orbit19AttendExamActivity)
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                        customDialog.setCancelable(false)

                        customDialog.setContentView(R.layout.alert_dialog_exam_complete)

                        val viewResultButton = customDialog.findViewById<Button>(R.id.viewResultButton)
                        viewResultButton.setOnClickListener {
                            customDialog.dismiss()

                            if(trialExam) {
                                startActivity(
                                    Intent(this@Orbit19AttendExamActivity, Orbit22ShowResultActivity::class.java)
                                        .putExtra("exam_qn_list", examQnList)
                                        .putExtra("trial_exam", true)
                                        .putExtra("exam_class", exam as Serializable)
                                )
                                finish()
                            } else {
                                startActivity(
                                    Intent(this@Orbit19AttendExamActivity, Orbit22ShowResultActivity::class.java)
                                        .putExtra("exam_class", exam as Serializable)
                                        .putExtra("mark_scored", markScored)
                                )
                                finish()
                            }
                        }

                        customDialog.show()
                    } else if (result.getString("data") == "token_expired") {
                        message = result.getString("message")
                        UtilityFunctions.showAlertOnActivity(this@Orbit19AttendExamActivity, message, getString(R.string.ok), "", false, false,
                            {
                                finish()
                            },
                            {})
                    } else {
                        message = result.getString("message")
                        // Other failures show the message but keep the activity open, so the
                        // learner can press Next again to resubmit.
                        UtilityFunctions.showAlertOnActivity(this@Orbit19AttendExamActivity, message, getString(R.string.ok), "", false, true, {}, {})
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                UtilityFunctions.showAlertOnActivity(this@Orbit19AttendExamActivity, getString(R.string.exam_connection_error), getString(R.string.ok), "", false, true, {}, {})
            }
        }
    }

    /**
     * Shows one numbered cell per skipped question, using the one-based question number. Tapping a
     * cell moves review to that entry.
     */
    inner class SkippedQuestionAdapter() : RecyclerView.Adapter<SkippedQuestionAdapter.ViewHolder>() {

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var numberTV: TextView = v.findViewById(R.id.numberTV)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_orbit019_attend_exam, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val index = skippedQnsIndex[position]

            holder.numberTV.text = (index+1).toString()

            // The captured position matches skippedQnsIndex because every removal is followed by
            // notifyDataSetChanged, which rebinds all cells.
            holder.itemView.setOnClickListener {
                skippedCurIndex = position
                loadExamQuestions()
            }
        }

        override fun getItemCount() = skippedQnsIndex.size
    }
}
