/*
 * Microphone recorder that runs at the device's native music output rate, reads from the MIC
 * source, doubles each sample's gain in preProcessData and reports zero sleep time between reads.
 */
package com.iflytek.cmccplugin;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

public class EarlyMicrophoneRecorder extends SystemAudioRecorder {
    public EarlyMicrophoneRecorder() {
        super(getNativeOutputSampleRate());
    }

    public static int getNativeOutputSampleRate() {
        return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    boolean isFirst = true;

    @Override
    public void preProcessData(short[] buffer, int readSize) {
        // Double the amplitude, clamped to the 16-bit range
        for (int x = 0; x < readSize; x++) {
            // The short is promoted to int, so the shift cannot overflow; e.g. 20000 becomes 40000
            // and is clamped to 32767, and -20000 becomes -32768.
            int res = buffer[x] << 1;
            if (res > Short.MAX_VALUE) {
                res = Short.MAX_VALUE;
            }
            if (res < Short.MIN_VALUE) {
                res = Short.MIN_VALUE;
            }

            buffer[x] = (short) res;
        }
    }

    @Override
    public int getSleepTime(int readSize, int sampleRate) {
        return 0;
    }

    @Override
    public boolean init(final MicrophoneDataListener listener) {
        // Wraps the caller's listener in a callback that forwards each buffer and length
        // unchanged.
        return super.init(new MicrophoneDataListener() {
            @Override
            public void onRecordData(short[] output, int length) {
                listener.onRecordData(output, length);
            }
        });
    }
}
