/*
 * Shows an exam's title, its score out of the possible total, and pass or fail. The Exam arrives
 * serialized in the intent. The score comes from one of three places: computed here from the
 * answered question list when trial_exam is set, taken from a mark_scored extra, or read from the
 * exam's own marks field.
 */
package com.zenbevex.views

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenbevex.R
import com.zenbevex.model.Exam
import com.zenbevex.model.ExamQns
import java.text.DecimalFormat

class Orbit22ShowResultActivity : AppCompatActivity() {
    private lateinit var examTitleTV: TextView
    private lateinit var scoreTV: TextView
    private lateinit var resultTV: TextView

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit22_show_result)

        // Any failure reading or casting exam_class closes the screen and returns before any view
        // is bound.
        val exam: Exam
        try {
            exam = intent.getSerializableExtra("exam_class") as Exam
        } catch (e: Exception) {
            finish()
            return
        }

        examTitleTV = findViewById(R.id.examTitleTV)
        scoreTV = findViewById(R.id.scoreTV)
        resultTV = findViewById(R.id.resultTV)

        examTitleTV.text = exam.title

        // The total is the mark per question times the question count, e.g. 4 × 4 = 16; both are
        // trimmed strings that must parse as numbers.
        val total = exam.correct_mark.trim().toDouble() * exam.questions_count.trim().toInt()
        val scored: Double
        if (intent.getBooleanExtra("trial_exam", false)) {
            // A trial: scored from the answers chosen, with the same penalty as Orbit19.
            val examQnList = intent.getSerializableExtra("exam_qn_list") as ArrayList<ExamQns>
            var rightCount = 0
            var wrongCount = 0
            for (qns in examQnList) {
                // Blank answers are skipped, so they count as neither right nor wrong.
                if (qns.selected_answer.isNotEmpty()) {
                    if (qns.selected_answer == qns.correct_answer) rightCount++ else wrongCount++
                }
            }
            val minusPer = exam.minus_per.trim().toIntOrNull() ?: 0
            // Integer division gives one penalty per full group of minus_per wrong answers. For
            // example, 3 wrong with minus_per 3 and minus_mark 1 costs 1, while 2 wrong cost
            // nothing. A zero or unparsable minus_per means no penalty.
            val neg = if (minusPer > 0) wrongCount / minusPer * (exam.minus_mark.trim().toIntOrNull() ?: 0) else 0
            scored = rightCount * exam.correct_mark.trim().toDouble() - neg
        } else {
            // Just sent from Orbit19: the marks it scored; from the completed list: the exam's marks.
            scored = if (intent.hasExtra("mark_scored")) intent.getIntExtra("mark_scored", 0).toDouble()
                else exam.marks.trim().toDoubleOrNull() ?: 0.0
        }

        // The 0.## pattern drops zero decimals, so 3.0 out of 16.0 shows as 3 / 16.
        scoreTV.text = String.format("%s / %s", DecimalFormat("0.##").format(scored), DecimalFormat("0.##").format(total))
        // Anything below 40 percent fails; 3 of 16 is 18.75 percent.
        if (scored / total * 100 < 40) {
            resultTV.text = getString(R.string.fail)
        } else {
            resultTV.text = getString(R.string.pass)
        }
    }
}
