/*
 * Background task that converts count microphone samples to little-endian 16-bit bytes and appends
 * them as right data to the sound writer, printing any exception.
 */
package com.iflytek.cmccplugin;

import com.cmcc.karaoke.utils.ISoundWriter;

class RightDataTask implements Runnable {
    private short[] mRecordData = null;
    private int mCount = 0;
    private ISoundWriter mSoundWriter;

    public RightDataTask(short[] recordData, int count, ISoundWriter soundWriter) {
        mRecordData = recordData;
        mCount = count;
        mSoundWriter = soundWriter;
    }

    @Override
    public void run() {
        try {
            if (mSoundWriter != null) {
                byte[] bData = short2byte(mRecordData, mCount);
                mSoundWriter.addRightData(bData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] short2byte(short[] sData, int count) {
        byte[] bData = new byte[count * 2];
        // Each sample i fills bytes 2i and 2i+1, low byte first; e.g. 0x1234 becomes 0x34, 0x12
        // and -1 becomes 0xFF, 0xFF.
        for (int i = 0; i < count; i++) {
            byte[] tmp = toBytes(sData[i]);
            bData[i << 1] = tmp[0];
            bData[(i << 1) + 1] = tmp[1];
        }
        return bData;
    }

    private static byte[] toBytes(short iValue) {
        byte[] targets = new byte[2];
        targets[0] = (byte) (iValue & 0xff);// 最低位
        targets[1] = (byte) ((iValue & 0xff00) >> 8);// 次低位
        return targets;
    }
}
