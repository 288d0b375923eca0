/*
 * Writes a karaoke mix through a SoundWriter: microphone buffers arrive as listener data and
 * accompaniment PCM through the AudioTracker hook, each queued on its own single-thread executor
 * as right and left tasks. setMixOutputFile must run first, creating the executors, registering
 * the hook and building the writer; start starts the writer and stop drains both queues before
 * stopping it.
 */
package com.iflytek.cmccplugin;

import android.annotation.TargetApi;
import android.os.Build;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;
import com.cmcc.karaoke.utils.SoundWriter;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class EarlyMixRecorder implements IMixRecorder, MicrophoneDataListener, AudioTracker.IAudioListener {
    private SoundWriter mSoundWriter;
    /**
     * Serializes the two enqueue paths; stop does not take it.
     */
    Object threadPoolLock = new Object();

    @Override
    public void start() {
        mSoundWriter.start();
    }

    @Override
    public void resume() {
    }


    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        if (mRecordExecutorService != null) {
            // Queued audio is written before the writer stops.
            mRecordExecutorService.shutdown();
        }
        if (mAudioExecutorService != null) {
            mAudioExecutorService.shutdown();
        }
        try {
            // Waits with no practical limit for each queue to finish; an interrupt skips the
            // remaining wait and the writer is stopped anyway.
            mRecordExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            mAudioExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mSoundWriter.stop();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void release() {
        // Unregisters the accompaniment hook only; executors and writer stay as stop left them.
        AudioTracker.setAudioListener(null);
    }

    private ExecutorService mRecordExecutorService = null;
    private ExecutorService mAudioExecutorService = null;

    @Override
    public void setMixOutputFile(String stringTempSavePath, String stringSavePath) {
        mRecordExecutorService = Executors.newSingleThreadExecutor();
        mAudioExecutorService = Executors.newSingleThreadExecutor();
        AudioTracker.setAudioListener(this);

        // Temp file names are appended straight to stringTempSavePath, so it needs its own
        // trailing separator; the rate matches the microphone recorder's.
        mSoundWriter = new SoundWriter(stringTempSavePath + "audio.pcm", stringTempSavePath + "record.pcm",
                64 * 1000, 1, EarlyMicrophoneRecorder.getNativeOutputSampleRate(), 16, stringSavePath);
    }

    @Override
    public void onRecordData(short[] output, int length) {
        synchronized (threadPoolLock) {
            if (null == mRecordExecutorService || mRecordExecutorService.isShutdown()) {
                return;
            }

            // The short buffer is queued by reference; EarlyISingEvent passes a fresh copy per
            // listener.
            mRecordExecutorService.execute(new RightDataTask(output, length, mSoundWriter));
        }
    }

    @Override
    public void onPcmWrite(byte[] pcmAccompaniment, int offset, int length) {
        synchronized (threadPoolLock) {
            if (null == mAudioExecutorService || mAudioExecutorService.isShutdown()) return;

            // Copies the slice so the queued task owns its bytes apart from the caller's array;
            // e.g. offset 8, length 4096 copies bytes 8 to 4103.
            byte[] data = Arrays.copyOfRange(pcmAccompaniment, offset, offset + length);
            mAudioExecutorService.execute(new LeftDataTask(data, length, mSoundWriter));
        }
    }
}
