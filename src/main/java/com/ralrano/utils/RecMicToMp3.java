/*
 * Records mono AAC audio in an MPEG-4 container to the given path at the given sample rate. A
 * non-null mRecorder marks an active recording, so a second start or a stop with nothing recording
 * does nothing.
 */
package com.ralrano.utils;

import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Records a voice note from the microphone into a file. The handler gets what = 0 when recording
 * starts, 1 when it has stopped and the file is written, 2 when recording fails.
 */
public class RecMicToMp3 {
    private static final int MSG_START = 0;
    private static final int MSG_DONE = 1;
    private static final int MSG_ERROR = 2;

    private final String mFilePath;
    private final int mSampleRate;
    private Handler mHandler;
    private MediaRecorder mRecorder;

    public RecMicToMp3(String filePath, int sampleRate) {
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    public void start() {
        // A repeated start while recording is ignored rather than opening the microphone twice.
        if (mRecorder != null) {
            return;
        }
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(mSampleRate);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            send(MSG_START);
        } catch (Exception e) {
            e.printStackTrace();
            // Released and cleared on failure so the microphone is freed and a later start can try
            // again.
            mRecorder.release();
            mRecorder = null;
            send(MSG_ERROR);
        }
    }

    public void stop() {
        if (mRecorder == null) {
            return;
        }
        int what = MSG_DONE;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: no file
            what = MSG_ERROR;
        }
        // Released whether or not stop succeeded, so the recorder is never left holding the
        // microphone.
        mRecorder.release();
        mRecorder = null;
        send(what);
    }

    private void send(int what) {
        // With no handler set, results are dropped without notice.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }
}
