/*
 * Stateless Function0 singleton for callbacks that need no action.
 */
package com.zenbevex.views

private object GetExamNoOp5: Function0<Unit> {
    override fun invoke() {

    }
}
