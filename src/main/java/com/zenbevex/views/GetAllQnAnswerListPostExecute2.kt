/*
 * Does nothing when invoked and can serve as an empty () -> Unit callback.
 */
package com.zenbevex.views

internal object GetAllQnAnswerListPostExecute2 : () -> Unit {
    override fun invoke() {


    }

}
