/*
 * Stand-in for Youth Banner 1.4.x (com.youth.banner), which Maven Central does not serve.
 * A small stand-in with only the members the app calls, written from the app's call sites:
 * an image loader whose pages are plain ImageViews; the app supplies displayImage().
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
