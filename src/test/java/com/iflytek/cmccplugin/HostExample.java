/*
 * Plays a full host session end to end with paths and reverb mode taken from the mic,
 * accompaniment, out and reverb system properties. It fakes the microphone from a raw 16-bit file,
 * checks support, loads the plug-in and sets the reverb, then records while streaming the
 * accompaniment through AudioTracker, and prints the sample count received and the output file's
 * size.
 */
package com.iflytek.cmccplugin;

import android.content.Context;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Does what the karaoke host does with the plug-in, on the files that the README's command gives.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // Sends Android log output to the console beside the printed results.
        ShadowLog.stream = System.out;
        Context context = Device.setUp(true);
        // Two bytes per sample, little-endian: a 10000-byte file gives 5000 shorts, and an odd
        // trailing byte is dropped.
        ByteBuffer mic = ByteBuffer.wrap(Files.readAllBytes(Paths.get(System.getProperty("mic"))))
                .order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[mic.remaining() / 2];
        mic.asShortBuffer().get(samples);
        // Registers itself as the shadow AudioRecord's source before any recording starts.
        Device.Microphone microphone = new Device.Microphone(samples);

        EarlyAppEvent appEvent = new EarlyAppEvent();
        boolean support = appEvent.isSupport(context);
        System.out.println("isSupport: " + support);
        // Without a microphone the session ends here and no file is written.
        if (!support) {
            return;
        }
        // The reverb calls below need RTSManager's sound effect in place, so onPluginLoad runs
        // first.
        appEvent.onPluginLoad(context);
        RTSManager.getInstance().setReverbMode(Integer.parseInt(System.getProperty("reverb")));
        System.out.println("reverb mode: " + RTSManager.getInstance().getReverbMode());

        EarlyISingEvent singEvent = new EarlyISingEvent();
        System.out.println("microphone sample rate: " + singEvent.getMicrophoneSampleRate());
        System.out.println("mix sample rate: " + singEvent.getMixSampleRate());
        // AtomicInteger because onRecordData runs on the recorder's read thread.
        final AtomicInteger received = new AtomicInteger();
        singEvent.setMicrophoneDataListener(new MicrophoneDataListener() {
            @Override
            public void onRecordData(short[] output, int length) {
                received.addAndGet(length);
            }
        });
        String out = System.getProperty("out");
        // Prepares the mix recorder before start, so start also starts it.
        singEvent.setMixOutputFile(out);
        singEvent.start();
        AudioTracker tracker = new AudioTracker(singEvent.getMixSampleRate());
        tracker.play();
        // Each write also reaches the AudioTracker listener if one is set; a 4096-byte chunk is
        // 1024 stereo 16-bit frames.
        try (InputStream accompaniment = new FileInputStream(System.getProperty("accompaniment"))) {
            byte[] chunk = new byte[4096];
            for (int read; (read = accompaniment.read(chunk)) > 0; ) {
                tracker.write(chunk, 0, read);
            }
        }
        // Stopping before the microphone data runs out would cut the recording short.
        microphone.awaitUsedUp();
        // stop joins the read thread before release frees the recorders.
        singEvent.stop();
        singEvent.release();
        tracker.release();
        System.out.println("samples received: " + received.get());
        System.out.println(out + ": " + new File(out).length() + " bytes");
    }
}
