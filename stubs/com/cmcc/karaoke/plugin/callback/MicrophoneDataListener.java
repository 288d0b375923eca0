// Stand-in for the karaoke host's callback interface, which no registry serves: the member the plug-in calls.
package com.cmcc.karaoke.plugin.callback;

public interface MicrophoneDataListener {
    void onRecordData(short[] output, int length);
}
