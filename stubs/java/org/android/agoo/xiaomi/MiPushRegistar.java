/*
 * Stand-in for the Xiaomi push channel registrar of the Umeng push SDK (org.android.agoo.xiaomi),
 * which Maven Central does not serve. A small stand-in with only the members the app calls,
 * written from the app's call sites. The vendor's push service cannot run here, so register
 * only logs that the channel is not registered.
 */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public final class MiPushRegistar {

    private static final String TAG = "MiPushRegistar";

    private MiPushRegistar() {
    }

    /** Logs that the Xiaomi push channel is not available; nothing is registered. */
    public static void register(Context context, String appId, String appKey) {
        Log.i(TAG, "Xiaomi push channel not available, not registered");
    }
}
