// Stand-in for the karaoke host's sound writer interface, which no registry serves: the members the plug-in calls.
package com.cmcc.karaoke.utils;

public interface ISoundWriter {
    void addLeftData(byte[] data);

    void addRightData(byte[] data);
}
