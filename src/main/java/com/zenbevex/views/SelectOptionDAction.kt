/*
 * Handles a tap on option D in the attend-exam screen. It marks D as the selected option, updates
 * the option views and buttons on Orbit19AttendExamActivity, and shows right or wrong feedback for
 * a trial. It then writes D into the matching question in the activity's list and finally passes
 * the question to submitAnswer. It works entirely through the activity's fields, so those views
 * must be bound and curQnNo or the skipped indexes must point at the shown question.
 */
package com.zenbevex.views

import android.view.View
import androidx.core.content.ContextCompat
import com.zenbevex.R
import com.zenbevex.model.ExamQns
import kotlin.jvm.internal.Ref

/**
 * Records option D as chosen; selectedOption is a shared Ref.IntRef, so the 4 written here is seen
 * by the caller.
 */
private class SelectOptionDAction(
  private val selectedOption: Ref.IntRef,
  private val activity: Orbit19AttendExamActivity,
  private val examQns: ExamQns,
) : Function0<Unit> {
  public override operator fun invoke() {
    selectedOption.element = 4
    // Unchecks A, B and C so only D shows as chosen.
    activity.radioB.setChecked(false)
    activity.radioA.setChecked(false)
    activity.radioC.setChecked(false)
    activity.optionDLL.setBackground(ContextCompat.getDrawable(activity, R.drawable.v2_layout_back_exam_right_radio))
    activity.skipQnExamButton.setVisibility(View.GONE)
    // Only the last index, size - 1, relabels next as submit; with 10 questions that is index 9.
    if (activity.curQnNo == activity.examQnList.size - 1) {
      activity.nextQnExamButton.setText(activity.getString(R.string.submit_exam))
    }
    if (activity.trialExam) {
      // Uppercasing lets a stored "d" count as right; any other key shows wrong.
      when (examQns.correct_answer.uppercase()) {
        "D" -> {
          activity.rightTV.setVisibility(View.VISIBLE)
          activity.wrongTV.setVisibility(View.GONE)
        }
        else -> {
          activity.wrongTV.setVisibility(View.VISIBLE)
          activity.rightTV.setVisibility(View.GONE)
        }
      }
    }
    // The explanation is only ever shown here, never hidden; an empty hint leaves it as it was.
    if (examQns.hint.length > 0) {
      activity.explanationLL.setVisibility(View.VISIBLE)
    }
    // While reviewing skipped questions, the list slot comes from skippedQnsIndex instead of
    // curQnNo.
    if (activity.showingSkipped) {
      // For example, with skippedQnsIndex [1] and skippedCurIndex 0 the answer goes to list slot
      // 1.
      val skippedIndex = activity.skippedQnsIndex[activity.skippedCurIndex]
      activity.examQnList[skippedIndex].selected_answer = "D"
    } else {
      activity.examQnList[activity.curQnNo].selected_answer = "D"
    }
    // Also set on examQns because that object is what submitAnswer receives.
    examQns.selected_answer = "D"
    // Called last, after both copies of the question hold D.
    activity.submitAnswer(examQns)
  }
}
