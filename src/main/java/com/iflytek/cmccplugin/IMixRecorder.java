/*
 * Contract for the recorder that writes the mix file; ISingEvent sets the output and prepares it
 * before start.
 */
package com.iflytek.cmccplugin;

public interface IMixRecorder {
    void start();

    void resume();

    void pause();

    void stop();

    void prepare();

    void release();

    void setMixOutputFile(String stringTempSavePath, String stringSavePath);
}
