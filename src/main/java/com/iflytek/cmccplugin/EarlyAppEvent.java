/*
 * On plugin load, builds and initializes an EarlySoundEffect and hands it to the RTSManager
 * singleton; support also requires hasInterface to report false for MediaRecorder's direct
 * interfaces and the MediaRecorderEx name.
 */
package com.iflytek.cmccplugin;

import android.content.Context;
import android.media.MediaRecorder;

public class EarlyAppEvent extends AppEvent {
    @Override
    public void onPluginLoad(Context ctx) {
        super.onPluginLoad(ctx);
        ISoundEffect soundEffect = new EarlySoundEffect();
        soundEffect.init(ctx);
        RTSManager.getInstance().init(soundEffect);
    }

    @Override
    public boolean isSupport(Context ctx) {
        return super.isSupport(ctx) && !hasInterface(MediaRecorder.class.getInterfaces(), "com.cmcc.media.MediaRecorderEx");
    }
}
