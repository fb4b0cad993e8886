// Stand-in for the coreprogress library (io.github.lizhangqu.coreprogress), written for this project
// from how the app calls it; not the library's code. The same progress, delivered on the main looper.
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;

public abstract class ProgressUIListener extends ProgressListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onProgressChanged(final long numBytes, final long totalBytes, final float percent, final float speed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(numBytes, totalBytes, percent, speed);
            }
        });
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
