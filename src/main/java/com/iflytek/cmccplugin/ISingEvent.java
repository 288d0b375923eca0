/*
 * Runs a singing session through two recorders that subclasses create: a microphone recorder
 * streaming samples to the listener, and an optional mix recorder writing the output file.
 * setMixOutputFile creates and prepares the mix recorder, and start creates a new microphone
 * recorder, so the mix runs only if setMixOutputFile came before start. pause, resume and stop use
 * the microphone recorder without a null check, so they need start first.
 */
package com.iflytek.cmccplugin;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

import java.io.File;

/**
 * A singing session: the microphone recorder feeds the listener, and the mix recorder writes the
 * output file.
 */
public abstract class ISingEvent {
    private MicrophoneDataListener mMicrophoneDataListener;
    private IMixRecorder mMixRecorder;
    private SystemAudioRecorder mMICRecorder;

    public abstract IMixRecorder initMixRecorder();

    public abstract SystemAudioRecorder initMICRecorder();

    public void setMicrophoneDataListener(MicrophoneDataListener listener) {
        // start passes this stored listener to the microphone recorder's init, so it must be set
        // before start.
        mMicrophoneDataListener = listener;
    }

    /**
     * The output's folder, ending in a separator, takes the temp files.
     */
    public void setMixOutputFile(String output) {
        mMixRecorder = initMixRecorder();
        // For output /data/song.wav the temp folder is /data/; getAbsoluteFile gives a bare name
        // like out.wav a non-null parent.
        mMixRecorder.setMixOutputFile(new File(output).getAbsoluteFile().getParent() + File.separator, output);
        mMixRecorder.prepare();
    }

    public void start() {
        mMICRecorder = initMICRecorder();
        mMICRecorder.init(mMicrophoneDataListener);
        if (mMixRecorder != null) {
            mMixRecorder.start();
        }
        mMICRecorder.start();
    }

    public void pause() {
        mMICRecorder.stop();
        if (mMixRecorder != null) {
            mMixRecorder.pause();
        }
    }

    public void resume() {
        mMICRecorder.start();
        if (mMixRecorder != null) {
            mMixRecorder.resume();
        }
    }

    public void stop() {
        mMICRecorder.stop();
        if (mMixRecorder != null) {
            mMixRecorder.stop();
        }
    }

    public void release() {
        if (mMICRecorder != null) {
            mMICRecorder.release();
        }
        if (mMixRecorder != null) {
            mMixRecorder.release();
        }
    }
}
