// Stand-in for the coreprogress library (io.github.lizhangqu.coreprogress), written for this project
// from how the app calls it; not the library's code. Told of the bytes written so far, on the writing thread.
package io.github.lizhangqu.coreprogress;

/**
 * Only the progress callback is here, without the library's start and finish hooks.
 */
public abstract class ProgressListener {

    // percent is 0..100, speed is bytes per second.
    public abstract void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
