/*
 * Looks up the RTSoundEffects system service by name at init and forwards reverb set and get calls
 * to it; if the service is missing or of another type, only an error is logged and the field stays
 * null.
 */
package com.iflytek.cmccplugin;

import android.content.Context;
import android.util.Log;

import com.cmcc.media.RTSoundEffects;

public class EarlySoundEffect implements ISoundEffect {
    @Override
    public void init(Context ctx) {
        Object service = ctx.getSystemService("RTSoundEffects");
        if (service instanceof RTSoundEffects) {
            mRTSoundEffects = (RTSoundEffects) service;
            Log.d("RTSManager", "get RTSoundEffects success.");
        } else {
            Log.e("RTSManager", "the object is not RTSoundEffects.");
        }
    }

    @Override
    public void setReverbMode(int mode) {
        mRTSoundEffects.setParam(1, mode);
    }

    RTSoundEffects mRTSoundEffects;

    @Override
    public int getReverbMode() {
        return mRTSoundEffects.getReverbMode();
    }
}
