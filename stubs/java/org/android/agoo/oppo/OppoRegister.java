/*
 * Stand-in for the OPPO push channel registrar of the Umeng push SDK (org.android.agoo.oppo),
 * which Maven Central does not serve. A small stand-in with only the members the app calls,
 * written from the app's call sites. The vendor's push service cannot run here, so register
 * only logs that the channel is not registered.
 */
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public final class OppoRegister {

    private static final String TAG = "OppoRegister";

    private OppoRegister() {
    }

    /** Logs that the OPPO push channel is not available; nothing is registered. */
    public static void register(Context context, String appKey, String appSecret) {
        Log.i(TAG, "OPPO push channel not available, not registered");
    }
}
