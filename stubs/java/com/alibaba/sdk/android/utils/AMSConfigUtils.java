/*
 * Stand-in for AMSConfigUtils of the Alibaba mobile services utils (com.alibaba.sdk.android.utils);
 * the served jars hold that package but not this class. A small stand-in with only the members
 * the app calls, written from the app's call sites.
 */
package com.alibaba.sdk.android.utils;

import android.content.Context;

public final class AMSConfigUtils {

    private AMSConfigUtils() {
    }

    /** The application's package name, or null without a context. */
    public static String getPackageName(Context context) {
        return context != null ? context.getPackageName() : null;
    }
}
