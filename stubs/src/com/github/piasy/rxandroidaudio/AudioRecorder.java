// Stand-in for the RxAndroidAudio library (com.github.piasy.rxandroidaudio), written for this project
// from how the app calls it; not the library's code. One shared recorder over android.media.MediaRecorder.
package com.github.piasy.rxandroidaudio;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public final class AudioRecorder {

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private MediaRecorder recorder;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder, File file) {
        release();
        recorder = new MediaRecorder();
        recorder.setAudioSource(audioSource);
        recorder.setOutputFormat(outputFormat);
        recorder.setAudioEncoder(audioEncoder);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            release();
            return false;
        }
    }

    public boolean startRecord() {
        if (recorder == null) return false;
        try {
            recorder.start();
            return true;
        } catch (RuntimeException e) {
            release();
            return false;
        }
    }

    public void stopRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded
        }
        release();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
