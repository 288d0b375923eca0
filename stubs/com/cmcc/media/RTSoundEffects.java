// Stand-in for the set-top box's "RTSoundEffects" system service (a device, not rebuilt): it keeps the
// parameters it is given and reads the reverb mode back from key 1.
package com.cmcc.media;

import java.util.HashMap;
import java.util.Map;

public class RTSoundEffects {
    private final Map<Integer, Integer> mParams = new HashMap<>();

    public synchronized void setParam(int key, int value) {
        mParams.put(key, value);
    }

    public synchronized int getReverbMode() {
        return mParams.getOrDefault(1, 0);
    }
}
