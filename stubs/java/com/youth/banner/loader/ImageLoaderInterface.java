/*
 * Stand-in for Youth Banner 1.4.x (com.youth.banner), which Maven Central does not serve.
 * A small stand-in with only the members the app calls, written from the app's call sites:
 * makes the view of one banner page and loads an image into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    /** Loads path (whatever the banner was given: a URL, a resource id, ...) into view. */
    void displayImage(Context context, Object path, T view);

    /** Makes the view of one page. */
    T createImageView(Context context);
}
