/*
 * Stand-in for ImmersionBar (com.gyf.immersionbar) in its support-library form; the served
 * versions are AndroidX-only. A small stand-in with only the members the app calls, written from
 * the app's call sites: with(Fragment) gives the status bar settings object of a fragment.
 * The app calls nothing on it, so it changes nothing on screen.
 */
package com.gyf.immersionbar;

import android.support.v4.app.Fragment;

public final class ImmersionBar {

    private final Fragment fragment;

    private ImmersionBar(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The settings object for the status bar of the fragment. */
    public static ImmersionBar with(Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment is null");
        }
        return new ImmersionBar(fragment);
    }
}
