/*
 * Supplies the early-device mix and microphone recorders and fans microphone data out to a shared
 * listener list, dropping the first 0.3 seconds once. setMixOutputFile adds the mix recorder built
 * by initMixRecorder to that list, so initMixRecorder must run first; release clears the list.
 */
package com.iflytek.cmccplugin;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

import java.util.ArrayList;
import java.util.List;

public class EarlyISingEvent extends ISingEvent {
    EarlyMixRecorder earlyMixRecorder;
    private List<MicrophoneDataListener> mMICListeners = new ArrayList<>();

    @Override
    public IMixRecorder initMixRecorder() {
        earlyMixRecorder = new EarlyMixRecorder();
        return earlyMixRecorder;
    }

    @Override
    public SystemAudioRecorder initMICRecorder() {
        return new EarlyMicrophoneRecorder();
    }

    @Override
    public void setMixOutputFile(String output) {
        super.setMixOutputFile(output);

        mMICListeners.add(earlyMixRecorder);
    }

    @Override
    public void release() {
        super.release();
        mMICListeners.clear();
    }

    private boolean isFirst = true;
    private int mOffsetCount = 0;

    @Override
    public void setMicrophoneDataListener(final MicrophoneDataListener listener) {
        mMICListeners.add(listener);

        // The wrapper reads the shared list at each callback, so listeners added later still
        // receive data.
        super.setMicrophoneDataListener(new MicrophoneDataListener() {
            @Override
            public void onRecordData(short[] output, int length) {
                for (MicrophoneDataListener listener : mMICListeners) {
                    // The skip length is computed on the first callback, e.g. 48000 Hz gives 48000
                    // * 300 / 1000 = 14400 samples; isFirst is never reset, so later wrappers skip
                    // nothing.
                    if (isFirst) {
                        /*
                         * Skip the first 0.3 second of microphone data
                         * */
                        mOffsetCount = EarlyMicrophoneRecorder.getNativeOutputSampleRate() * 300 / 1000;
                        isFirst = false;
                    }
                    // A whole buffer inside the skip window is dropped for every listener.
                    if (mOffsetCount > length) {
                        mOffsetCount -= length;
                        return;
                    }

                    // Trims the leftover skip from the first partial buffer for every listener,
                    // e.g. offset 400 of length 1024 passes 624 samples; each listener gets its
                    // own copy, later buffers whole.
                    if (mOffsetCount >= 0) {
                        short[] tempdata = new short[length - mOffsetCount];
                        System.arraycopy(output, mOffsetCount, tempdata, 0, tempdata.length);
                        listener.onRecordData(tempdata, tempdata.length);
                    } else {
                        listener.onRecordData(output, length);
                    }

                }
                // Reached only after a buffer was delivered; a dropped buffer returns earlier,
                // keeping the remaining skip for the next callback.
                mOffsetCount = 0;

            }
        });
    }

    /**
     * Both rates come from the native music-stream output rate, the same rate the microphone
     * recorder and the mix writer are built with.
     */
    public int getMicrophoneSampleRate() {
        return EarlyMicrophoneRecorder.getNativeOutputSampleRate();
    }

    public int getMixSampleRate(){
        return EarlyMicrophoneRecorder.getNativeOutputSampleRate();
    }
}
