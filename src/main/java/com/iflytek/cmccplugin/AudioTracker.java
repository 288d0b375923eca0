package com.iflytek.cmccplugin;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The track the host plays the accompaniment through: stereo 16-bit PCM, streamed. Each write is
 * also handed to the listener set, if any.
 */
public class AudioTracker extends AudioTrack {
    public interface IAudioListener {
        void onPcmWrite(byte[] pcm, int offset, int size);
    }

    /**
     * Static, so one listener serves every track. Null turns forwarding off.
     */
    private static volatile IAudioListener sAudioListener;

    public static void setAudioListener(IAudioListener listener) {
        sAudioListener = listener;
    }

    public AudioTracker(int sampleRate) {
        super(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                MODE_STREAM);
    }

    /**
     * The listener gets the whole requested range whatever super.write returned, including a short
     * count or an error code.
     */
    @Override
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int result = super.write(audioData, offsetInBytes, sizeInBytes);
        // The volatile field is read once, so a concurrent setAudioListener(null) cannot clear it
        // between the check and the call.
        IAudioListener listener = sAudioListener;
        if (listener != null) {
            listener.onPcmWrite(audioData, offsetInBytes, sizeInBytes);
        }
        return result;
    }
}
