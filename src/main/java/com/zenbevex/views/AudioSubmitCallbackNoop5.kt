/*
 * Callback object whose invocation does nothing, for wherever a no-argument callback is required.
 */
package com.zenbevex.views

object AudioSubmitCallbackNoop5 : () -> Unit{
    override fun invoke() {
    }
}
