/*
 * Progress listener whose UI-thread progress callback ignores every update it receives.
 */
package com.zenbevex.views

import io.github.lizhangqu.coreprogress.ProgressUIListener

class SubmitAudioProgressListener : ProgressUIListener() {
    override fun onUIProgressChanged(numBytes: Long, totalBytes: Long, percent: Float, speed: Float) {
    }
}
