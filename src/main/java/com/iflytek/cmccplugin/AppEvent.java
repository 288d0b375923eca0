package com.iflytek.cmccplugin;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the host calls when it loads the plug-in.
 */
public class AppEvent {
    public void onPluginLoad(Context ctx) {
    }

    /**
     * Every recording job needs a microphone.
     */
    public boolean isSupport(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * The name must match the fully qualified name exactly, so "List" never matches
     * "java.util.List". An empty array gives false.
     */
    public static boolean hasInterface(Class<?>[] interfaces, String name) {
        for (Class<?> anInterface : interfaces) {
            if (anInterface.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
