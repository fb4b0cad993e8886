// Stand-in for the coreprogress library (io.github.lizhangqu.coreprogress), written for this project
// from how the app calls it; not the library's code. Wraps an OkHttp 3 RequestBody and counts the bytes
// written through it.
package io.github.lizhangqu.coreprogress;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class ProgressHelper {

    private ProgressHelper() {
    }

    public static RequestBody withProgress(final RequestBody body, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = SystemClock.elapsedRealtime();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        float percent = total > 0 ? written * 100f / total : 0f;
                        // Runs on every write of the body; the library's listener also gets start
                        // and finish calls, which this stub never makes.
                        listener.onProgressChanged(written, total, percent, written * 1000f / elapsed);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
