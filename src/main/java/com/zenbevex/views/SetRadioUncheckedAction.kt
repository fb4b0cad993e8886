/*
 * Function0 callback that delegates to the exam activity's setRadioUnchecked method.
 */
package com.zenbevex.views

private class SetRadioUncheckedAction(private val activity: Orbit19AttendExamActivity): Function0<Unit> {
    override fun invoke() {
        activity.setRadioUnchecked()
    }
}
