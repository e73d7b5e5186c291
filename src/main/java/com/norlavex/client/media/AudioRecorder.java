package com.norlavex.client.media;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone to an AMR file at the given path.
 */
public class AudioRecorder {

    private final String path;
    private MediaRecorder recorder;

    public AudioRecorder(String path) {
        this.path = path;
    }

    public void start() throws IOException {
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e;
        }
    }

    /**
     * Ends the recording and closes the file.
     */
    public void stop() throws IOException {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet; the file is then unusable
            throw new IOException("no audio recorded", e);
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Largest amplitude (0..32767) since the previous call.
     */
    public double getAmplitude() {
        return recorder != null ? recorder.getMaxAmplitude() : 0;
    }
}
