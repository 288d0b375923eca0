/*
 * Checks the plug-in on the Robolectric device: support follows the microphone feature, the reverb
 * mode reaches the system service, listeners get microphone samples doubled, clamped and with a
 * leading stretch skipped, the mix file holds accompaniment left and microphone right, and
 * short2byte writes little-endian. sing drives each recording: it feeds a known signal through
 * Device.Microphone, optionally writes an accompaniment, waits until the samples are used up, then
 * stops and releases.
 */
package com.iflytek.cmccplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;
import com.cmcc.media.RTSoundEffects;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * Count of leading samples the listeners are expected not to receive.
     */
    private static final int SKIPPED = 13230;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * synchronized since onRecordData is called from the recorder's read thread.
     */
    static class Samples extends ArrayList<Short> implements MicrophoneDataListener {
        @Override
        public synchronized void onRecordData(short[] output, int length) {
            for (int i = 0; i < length; i++) {
                add(output[i]);
            }
        }
    }

    /** Sings i % 1000 - 500 at sample i, loud just after the skip, and plays the accompaniment if any. */
    private static short[] sing(EarlyISingEvent event, byte[] accompaniment) throws InterruptedException {
        // SKIPPED + 2000 samples, so exactly 2000 remain after the skip, the count the tests
        // expect.
        short[] samples = new short[SKIPPED + 2000];
        for (int i = 0; i < samples.length; i++) {
            // For example sample 13232 is 232 - 500 = -268.
            samples[i] = (short) (i % 1000 - 500);
        }
        // Doubling 20000 overflows a short, so listeners should see the clamped extremes.
        samples[SKIPPED] = 20000;
        samples[SKIPPED + 1] = -20000;
        // Created before event.start so the recorder reads these samples.
        Device.Microphone microphone = new Device.Microphone(samples);
        event.start();
        if (accompaniment != null) {
            // Splitting at 2000 bytes, 500 stereo frames, checks that accompaniment from separate
            // writes is joined in order.
            AudioTracker tracker = new AudioTracker(event.getMixSampleRate());
            tracker.write(accompaniment, 0, 2000);
            tracker.write(accompaniment, 2000, accompaniment.length - 2000);
        }
        microphone.awaitUsedUp();
        event.stop();
        event.release();
        return samples;
    }

    @Test
    public void supportNeedsAMicrophone() {
        assertTrue(new EarlyAppEvent().isSupport(Device.setUp(true)));
        assertFalse(new EarlyAppEvent().isSupport(Device.setUp(false)));
        // Names are compared in full, so the simple name List does not match.
        assertTrue(AppEvent.hasInterface(ArrayList.class.getInterfaces(), "java.util.List"));
        assertFalse(AppEvent.hasInterface(ArrayList.class.getInterfaces(), "List"));
    }

    @Test
    public void reverbReachesTheServiceUnderKeyOne() {
        Context context = Device.setUp(true);
        new EarlyAppEvent().onPluginLoad(context);
        RTSManager.getInstance().setReverbMode(3);
        // The stub service reads the mode from key 1, so this passes only if the plug-in writes
        // the mode under key 1.
        assertEquals(3, ((RTSoundEffects) context.getSystemService("RTSoundEffects")).getReverbMode());
        assertEquals(3, RTSManager.getInstance().getReverbMode());
    }

    @Test
    public void everyListenerGetsTheSamplesDoubledClampedAndSkipped() throws Exception {
        Device.setUp(true);
        EarlyISingEvent event = new EarlyISingEvent();
        Samples first = new Samples();
        Samples second = new Samples();
        // Both listeners are expected to get identical data, so setting the second must not drop
        // the first.
        event.setMicrophoneDataListener(first);
        event.setMicrophoneDataListener(second);
        short[] samples = sing(event, null);
        assertEquals(2000, first.size());
        // 20000 doubled is 40000, clamped to 32767; -20000 doubled clamps to -32768.
        assertEquals(32767, (int) first.get(0));
        assertEquals(-32768, (int) first.get(1));
        for (int i = 2; i < 2000; i++) {
            // For i = 2, sample 13232 is -268, so -536 is expected.
            assertEquals(2 * samples[SKIPPED + i], (int) first.get(i));
        }
        assertEquals(first.size(), second.size());
        assertEquals(first, second);
    }

    @Test
    public void mixRecordingHoldsAccompanimentLeftAndMicrophoneRight() throws Exception {
        Device.setUp(true);
        // 1000 stereo 16-bit frames plus 2 bytes, half a frame.
        byte[] accompaniment = new byte[4 * 1000 + 2];
        for (int i = 0; i < accompaniment.length; i++) {
            // i * 7 cut to a byte gives a varied pattern, so misplaced bytes show.
            accompaniment[i] = (byte) (i * 7);
        }
        File out = new File(folder.getRoot(), "out.wav");
        EarlyISingEvent event = new EarlyISingEvent();
        Samples singer = new Samples();
        event.setMicrophoneDataListener(singer);
        event.setMixOutputFile(out.getPath());
        sing(event, accompaniment);

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer stereo = ByteBuffer.wrap(accompaniment).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 22 of the WAV header holds the channel count.
        assertEquals(2, wav.getShort(22));
        // 44-byte header plus 2000 frames of two 16-bit samples; the 2000 microphone samples
        // outlast the 1000 accompaniment frames and set the length.
        assertEquals(44 + 4 * 2000, wav.limit());
        for (int i = 0; i < 2000; i++) {
            // Frame i's left sample is the left channel of accompaniment frame i, or silence after
            // its 1000 whole frames, so the trailing half frame must not appear.
            assertEquals(i < 1000 ? stereo.getShort(4 * i) : 0, wav.getShort(44 + 4 * i));
            assertEquals((short) singer.get(i), wav.getShort(46 + 4 * i));
        }
    }

    @Test
    public void short2byteIsLittleEndian() {
        // 0x1234 becomes 34 12, -1 ff ff, MIN_VALUE 00 80; the count 3 leaves 5 out.
        assertArrayEquals(new byte[] {0x34, 0x12, (byte) 0xff, (byte) 0xff, 0x00, (byte) 0x80},
                RightDataTask.short2byte(new short[] {0x1234, -1, Short.MIN_VALUE, 5}, 3));
    }
}
