package com.iflytek.cmccplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.media.AudioTrack;

import com.cmcc.media.RTSoundEffects;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The set-top box, for the tests and the host example: its output rate (this shadow, named in
 * robolectric.properties), its microphone and its sound-effect service.
 */
@Implements(AudioTrack.class)
public class Device extends ShadowAudioTrack {
    /**
     * Robolectric calls this instead of the native query, so every output-rate lookup gives 44100
     * here.
     */
    @Implementation
    protected static int native_get_output_sample_rate(int streamType) {
        return 44100;
    }

    static Application setUp(boolean hasMicrophone) {
        Application application = RuntimeEnvironment.getApplication();
        // Each setUp registers a fresh instance, so reverb values from an earlier test do not
        // carry over.
        shadowOf(application).setSystemService("RTSoundEffects", new RTSoundEffects());
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, hasMicrophone);
        return application;
    }

    /**
     * Serves the samples given to AudioRecord's reads, then 0.
     */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final short[] mSamples;
        /**
         * Volatile because the recorder's read thread advances it while awaitUsedUp polls it from
         * the test thread.
         */
        private volatile int mServed;

        Microphone(short[] samples) {
            mSamples = samples;
            // The source is static, so the most recently built Microphone serves every
            // AudioRecord.
            ShadowAudioRecord.setSource(this);
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            // Once used up, count is 0, which the recorder skips without calling the listener.
            int count = Math.min(sizeInShorts, mSamples.length - mServed);
            System.arraycopy(mSamples, mServed, audioData, offsetInShorts, count);
            mServed += count;
            return count;
        }

        /**
         * Waits until the samples are used up, then gives the writes time to land.
         */
        void awaitUsedUp() throws InterruptedException {
            while (mServed < mSamples.length) {
                Thread.sleep(10);
            }
            Thread.sleep(500);
        }
    }
}
