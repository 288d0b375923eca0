package com.iflytek.cmccplugin;

/**
 * The host reaches the device's sound effect through this one instance.
 */
public class RTSManager {
    private static final RTSManager sInstance = new RTSManager();
    private ISoundEffect mSoundEffect;

    public static RTSManager getInstance() {
        return sInstance;
    }

    /**
     * This must run before either reverb call, because until then mSoundEffect is null and both
     * calls throw.
     */
    public void init(ISoundEffect soundEffect) {
        mSoundEffect = soundEffect;
    }

    public void setReverbMode(int mode) {
        mSoundEffect.setReverbMode(mode);
    }

    public int getReverbMode() {
        return mSoundEffect.getReverbMode();
    }
}
