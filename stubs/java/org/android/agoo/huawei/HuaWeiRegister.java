/*
 * Stand-in for the Huawei push channel registrar of the Umeng push SDK (org.android.agoo.huawei),
 * which Maven Central does not serve. A small stand-in with only the members the app calls,
 * written from the app's call sites. The vendor's push service cannot run here, so register
 * only logs that the channel is not registered.
 */
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public final class HuaWeiRegister {

    private static final String TAG = "HuaWeiRegister";

    private HuaWeiRegister() {
    }

    /** Logs that the Huawei push channel is not available; nothing is registered. */
    public static void register(Context context) {
        Log.i(TAG, "Huawei push channel not available, not registered");
    }
}
