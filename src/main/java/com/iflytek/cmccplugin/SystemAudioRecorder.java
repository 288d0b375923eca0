/*
 * Captures mono 16-bit microphone audio on a background thread. init builds the AudioRecord from
 * the subclass's source and the minimum buffer size, start launches the read loop, and stop ends
 * it and waits for the thread before stopping the AudioRecord. Subclasses pick the source, may
 * change samples in place before the listener sees them, and set the pause between reads.
 */
package com.iflytek.cmccplugin;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

/**
 * Reads mono 16-bit samples from an AudioRecord on its own thread and hands each read, after
 * preProcessData, to the listener. Each read fills a fresh array, so listeners may keep it.
 */
public abstract class SystemAudioRecorder {
    private final int mSampleRate;
    private AudioRecord mAudioRecord;
    private int mBufferSize;
    private MicrophoneDataListener mListener;
    private Thread mReadThread;
    /**
     * volatile so the read thread sees stop's false at its next loop check.
     */
    private volatile boolean mRecording;

    public SystemAudioRecorder(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public abstract int getAudioSource();

    public abstract void preProcessData(short[] buffer, int readSize);

    public abstract int getSleepTime(int readSize, int sampleRate);

    /**
     * Must run before start; returns false when the AudioRecord did not reach STATE_INITIALIZED.
     */
    public boolean init(MicrophoneDataListener listener) {
        mListener = listener;
        mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(getAudioSource(), mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        return mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public void start() {
        mAudioRecord.startRecording();
        mRecording = true;
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRecording) {
                    // mBufferSize counts bytes and each sample takes two, so a 3528-byte minimum
                    // gives 1764 shorts per read.
                    short[] buffer = new short[mBufferSize / 2];
                    int readSize = mAudioRecord.read(buffer, 0, buffer.length);
                    // A read of 0 or a negative error code is not passed on, but the loop still
                    // sleeps and reads again.
                    if (readSize > 0) {
                        preProcessData(buffer, readSize);
                        mListener.onRecordData(buffer, readSize);
                    }
                    try {
                        // getSleepTime gets the raw readSize, which may be 0 or negative.
                        Thread.sleep(getSleepTime(readSize, mSampleRate));
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop without clearing mRecording.
                        return;
                    }
                }
            }
        });
        mReadThread.start();
    }

    public void stop() {
        mRecording = false;
        try {
            // join waits for the current read and callback to finish, so no listener call follows
            // stop and AudioRecord.stop cannot run during a read.
            mReadThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the AudioRecord is still stopped below.
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
    }

    public void release() {
        // A released AudioRecord cannot record again, so init must run again before another start.
        mAudioRecord.release();
    }
}
