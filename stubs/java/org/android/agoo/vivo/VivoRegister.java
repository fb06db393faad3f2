/*
 * Stand-in for the vivo push channel registrar of the Umeng push SDK (org.android.agoo.vivo),
 * which Maven Central does not serve. A small stand-in with only the members the app calls,
 * written from the app's call sites. The vendor's push service cannot run here, so register
 * only logs that the channel is not registered.
 */
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public final class VivoRegister {

    private static final String TAG = "VivoRegister";

    private VivoRegister() {
    }

    /** Logs that the vivo push channel is not available; nothing is registered. */
    public static void register(Context context) {
        Log.i(TAG, "vivo push channel not available, not registered");
    }
}
