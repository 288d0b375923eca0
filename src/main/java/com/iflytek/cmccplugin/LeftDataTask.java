/*
 * Background task that turns one interleaved stereo 16-bit PCM chunk into first-channel mono bytes
 * and appends them as left data to the sound writer; exceptions are printed, not thrown.
 */
package com.iflytek.cmccplugin;

import com.cmcc.karaoke.utils.ISoundWriter;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class LeftDataTask implements Runnable {
    private byte[] mPcmData = null;
    private int mLength = 0;
    private ISoundWriter mSoundWriter;

    public LeftDataTask(byte[] pcmData, int length, ISoundWriter soundWriter){
        mPcmData = pcmData;
        mLength = length;
        mSoundWriter = soundWriter;
    }

    private static final boolean MIX_ORIGINAL_TRACK = false;

    @Override
    public void run() {
        try {
            if (mSoundWriter != null) {
                ByteBuffer leftChannelBuffer = convert2Mono(mPcmData, mLength);
                ((Buffer) leftChannelBuffer).flip();
                mSoundWriter.addLeftData(leftChannelBuffer.array());
                ((Buffer) leftChannelBuffer).clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ByteBuffer convert2Mono(byte[] pcmBuffer, int readSize) {
        int writePiecesSize = readSize;
        // Bytes that do not make a full four-byte frame are dropped; e.g. 1030 bytes become 1028,
        // giving 514 mono bytes.
        if (readSize % 4 != 0) {
            writePiecesSize = (readSize - readSize % 4);
        }
        ByteBuffer leftChannelBuffer = ByteBuffer.allocate(writePiecesSize / 2);
        // Keep the first 16-bit channel of each stereo frame
        for (int loopIndex = 0; loopIndex < writePiecesSize; loopIndex += 4) {
            leftChannelBuffer.put(pcmBuffer[loopIndex]);
            leftChannelBuffer.put(pcmBuffer[loopIndex + 1]);
        }
        return leftChannelBuffer;
    }
}
