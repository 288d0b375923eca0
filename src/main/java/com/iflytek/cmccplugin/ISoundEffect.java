/*
 * Sets and reads a reverb mode; RTSManager forwards its calls here.
 */
package com.iflytek.cmccplugin;

import android.content.Context;

public interface ISoundEffect {
    void init(Context ctx);

    void setReverbMode(int mode);

    int getReverbMode();
}
