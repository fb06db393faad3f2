/*
 * Stand-in for Youth Banner 1.4.x (com.youth.banner), which Maven Central does not serve.
 * A small stand-in with only the members the app calls, written from the app's call sites:
 * the callback for a tap on a banner page.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the index of the tapped image in the list given to the banner. */
    void OnBannerClick(int position);
}
