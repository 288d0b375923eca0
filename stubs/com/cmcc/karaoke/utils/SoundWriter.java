// Stand-in for the karaoke host's sound writer, which no registry serves: it collects the left and right
// data in two temp files and, on stop, writes them side by side as one PCM WAV file.
package com.cmcc.karaoke.utils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SoundWriter implements ISoundWriter {
    private final String mLeftTempPath;
    private final String mRightTempPath;
    private final int mBufferSize;
    private final int mChannels;
    private final int mSampleRate;
    private final int mBitsPerSample;
    private final String mSavePath;
    private OutputStream mLeft;
    private OutputStream mRight;

    public SoundWriter(String leftTempPath, String rightTempPath, int bufferSize, int channels, int sampleRate,
                       int bitsPerSample, String savePath) {
        mLeftTempPath = leftTempPath;
        mRightTempPath = rightTempPath;
        mBufferSize = bufferSize;
        mChannels = channels;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mSavePath = savePath;
    }

    public synchronized void start() {
        try {
            mLeft = new BufferedOutputStream(new FileOutputStream(mLeftTempPath), mBufferSize);
            mRight = new BufferedOutputStream(new FileOutputStream(mRightTempPath), mBufferSize);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void addLeftData(byte[] data) {
        write(mLeft, data);
    }

    @Override
    public synchronized void addRightData(byte[] data) {
        write(mRight, data);
    }

    private static void write(OutputStream out, byte[] data) {
        if (out == null) {
            return;
        }
        try {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Each output frame is a left frame then a right frame; the shorter side is padded with silence. */
    public synchronized void stop() {
        if (mLeft == null) {
            return;
        }
        try {
            mLeft.close();
            mRight.close();
            mLeft = null;
            mRight = null;
            byte[] left = Files.readAllBytes(Paths.get(mLeftTempPath));
            byte[] right = Files.readAllBytes(Paths.get(mRightTempPath));
            int frame = mChannels * mBitsPerSample / 8;
            int dataSize = (Math.max(left.length, right.length) + frame - 1) / frame * frame * 2;
            ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                    .putShort((short) (2 * mChannels)).putInt(mSampleRate).putInt(mSampleRate * frame * 2)
                    .putShort((short) (frame * 2)).putShort((short) mBitsPerSample)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
            for (int i = 0; 2 * i < dataSize; i += frame) {
                copy(left, i, wav.array(), 44 + 2 * i, frame);
                copy(right, i, wav.array(), 44 + 2 * i + frame, frame);
            }
            Files.write(Paths.get(mSavePath), wav.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(byte[] from, int at, byte[] to, int into, int count) {
        System.arraycopy(from, Math.min(at, from.length), to, into, Math.max(0, Math.min(count, from.length - at)));
    }
}
