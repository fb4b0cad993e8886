/*
 * Function0 callback that closes the exam activity by calling finish.
 */
package com.zenbevex.views

private class GetExamFinishAction4(private val activity: Orbit19AttendExamActivity): Function0<Unit> {
    override fun invoke() {
        activity.finish()
    }
}
