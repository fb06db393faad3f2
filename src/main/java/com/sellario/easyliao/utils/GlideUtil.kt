/*
 * Wraps Glide loading of URLs and drawable resources into ImageViews with circle, rounded-corner,
 * blur and fixed-width treatments. Most Activity entry points return early when the Activity is
 * null or destroyed, while the Context overloads only check for null. The circle, bordered-circle
 * and top-round loaders go through checkGifAndLoad, which uses the URL text to choose between a
 * GIF request and an ordinary one, and wraps the bitmap transformation for GIF frames. The
 * rounded-corner loaders build their own RequestOptions with the same GIF test. The fixed-width
 * loaders skip the ImageView target and scale the decoded Bitmap through the view's image matrix.
 */
package com.sellario.easyliao.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.sellario.easyliao.R
import com.sellario.easyliao.utils.bitmaptransformation.BlurTransformation
import com.sellario.easyliao.utils.bitmaptransformation.CircleTransform
import com.sellario.easyliao.utils.bitmaptransformation.GlideRoundTransform
import com.sellario.easyliao.utils.bitmaptransformation.RoundTransform

object GlideUtil {

    /**
     * 以圆形显示图片
     */
    fun loadCircle(activity: Activity?, url: String, imageView: ImageView) {
        // Glide.with throws for a destroyed Activity, so the request is skipped instead of
        // started, and a null Activity is skipped the same way.
        if (activity == null || activity.isDestroyed) return
        checkGifAndLoad(Glide.with(activity), url, CircleTransform()).into(imageView)
    }

    /**
     * 以原始尺寸加载预览图片
     */
    fun loadPreviewImage(context: Context, url: String, target: ImageView) {
        // Applied to this request only, so later loads through the same RequestManager keep their defaults.
        Glide.with(context).load(url).apply(RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.mipmap.icon_home_banner_default)
                .error(R.mipmap.icon_home_banner_default)
        ).into(target)
    }

    fun loadBorderCircle(activity: Activity?, url: String, borderColor: Int, borderWidth: Int, imageView: ImageView) {
        if (activity == null || activity.isDestroyed) return
        // CircleTransform receives the width before the color, the reverse of this method's
        // parameter order.
        checkGifAndLoad(Glide.with(activity), url, CircleTransform(borderWidth, borderColor)).into(imageView)
    }

    /**
     * 显示上圆角的图片
     *
     * @param activity
     * @param angle
     * @param url
     * @param imageView
     */
    fun loadTopRoundImage(activity: Activity?, angle: Int, url: String, imageView: ImageView) {
        if (activity == null || activity.isDestroyed) return
        // Only the top corners are rounded, and angle is passed as given, unlike loadRoundImage,
        // which passes it through DensityUtil.dip2px first.
        checkGifAndLoad(Glide.with(activity), url, RoundTransform(angle, RoundTransform.CornerType.TOP)).into(imageView)
    }

    /**
     * 显示固宽的图片
     *
     * @param activity   Activity
     * @param url        图像资源
     * @param imageView  Imageview控件
     * @param ivWidth    显示宽度
     */
    fun loadWrapImage(activity: Activity?, url: String, imageView: ImageView, ivWidth: Int) {
        if (activity == null || activity.isDestroyed) return
        // A SimpleTarget receives the whole decoded Bitmap instead of letting Glide fit it to the
        // view, so the scale below is computed from the source width.
        Glide.with(activity).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val imageMatrix = Matrix()
                // The scale maps the bitmap's width onto ivWidth and is applied to both axes to
                // keep the aspect ratio; for ivWidth 360 and a bitmap 720 pixels wide, the scale
                // is 0.5.
                val scale = ivWidth * 1.0f / resource.width
                imageMatrix.postScale(scale, scale)
                // The image matrix only takes effect when the ImageView's scale type is MATRIX.
                imageView.imageMatrix = imageMatrix
                imageView.setImageBitmap(resource)
            }
        })
    }

    /**
     * 显示固宽的图片
     *
     * @param context    Context
     * @param url        图像资源
     * @param imageView  Imageview控件
     * @param ivWidth    显示宽度
     */
    fun loadWrapImage(context: Context?, url: String, imageView: ImageView, ivWidth: Int) {
        // Unlike the Activity overload, only null is rejected, because a plain Context has no
        // destroyed state to check.
        if (context == null) return

        Glide.with(context).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val imageMatrix = Matrix()
                val scale = ivWidth * 1.0f / resource.width
                imageMatrix.postScale(scale, scale)
                imageView.imageMatrix = imageMatrix
                imageView.setImageBitmap(resource)
            }
        })
    }

    /**
     * 加载本地资源图片
     *
     * @param activity
     * @param resId
     * @param imageView
     */
    fun loadImage(activity: Activity?, resId: Int, imageView: ImageView) {
        if (activity == null || activity.isDestroyed) return
        // The placeholder shows while the resource loads, and no error drawable is set.
        Glide.with(activity).load(resId).apply(RequestOptions().placeholder(R.mipmap.img_load_fail)).into(imageView)
    }


    /**
     * 模糊图片
     *
     * @param activity
     * @param url
     * @param imageView
     */
    fun loadBlurImage(activity: Activity?, url: String, imageView: ImageView) {
        if (activity == null || activity.isDestroyed) return
        // The blur radius is DensityUtil.dip2px(20f) converted to Float, and the Activity is also
        // passed to BlurTransformation.
        Glide.with(activity).load(url).apply(RequestOptions().transform(BlurTransformation(activity, DensityUtil.dip2px(20f).toFloat()))).into(imageView)
    }

    /**
     * 模糊图片 重载
     */
    fun loadBlurImage(activity: Activity?, resId: Int, imageView: ImageView) {
        if (activity == null || activity.isDestroyed) return
        Glide.with(activity).load(resId).apply(RequestOptions().transform(BlurTransformation(activity, DensityUtil.dip2px(20f).toFloat()))).into(imageView)
    }

    /*********************圆角处理***************************/
    /**
     * 检查是不是gif
     */
    @SuppressLint("CheckResult")
    private fun checkGifAndLoad(rm: RequestManager, url: String?, transform: Transformation<*>?): RequestBuilder<out Drawable> {
        // GIF detection is a substring test on the URL, so "a.gif?x=1" counts as a GIF, while a
        // GIF whose URL lacks ".gif" takes the ordinary path; a null URL is never a GIF.
        val isGif = url != null && url.contains(".gif")
        var optionTmp = RequestOptions()
        //是gif且有圆角要求
        if (isGif) {
            optionTmp.placeholder(R.mipmap.icon_default_load_img).dontAnimate()
            if (transform != null) {
                // The transform must be a BitmapTransformation or this cast throws
                // ClassCastException. GifDrawableTransformation registers it for GifDrawable
                // results only.
                optionTmp = optionTmp.transform(GifDrawable::class.java, GifDrawableTransformation(transform as BitmapTransformation))
            }
            // asGif makes the request produce a GifDrawable, which is why the return type is a
            // RequestBuilder of a Drawable subtype.
            return rm.asGif().load(url).apply(optionTmp)
        }
        //不是gif
        if (transform != null) {
            optionTmp = optionTmp.transform(transform as BitmapTransformation)
        }
        // Ordinary images get the bitmap transform directly, and with a null transform the URL
        // loads unchanged.
        return rm.load(url).apply(optionTmp)
    }

    /**
     * Rounds all four corners with radius DensityUtil.dip2px(angle). A null url still starts a
     * request, since only the Activity is checked.
     */
    fun loadRoundImage(activity: Activity?, angle: Int, url: String?, imageView: ImageView) {
        if (activity == null || activity.isDestroyed) {
            return
        }
        val isGif = url != null && url.contains(".gif")
        var optionTmp = RequestOptions()
                .placeholder(R.mipmap.img_load_fail)

        if (isGif) {
            optionTmp = optionTmp.transform(GifDrawable::class.java,
                    GifDrawableTransformation(RoundedCorners(DensityUtil.dip2px(angle.toFloat()))))
            Glide.with(activity).asGif().load(url).apply(optionTmp).into(imageView)
        } else {
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped frame
            // that fills the view; the GIF branch has no CenterCrop.
            optionTmp = optionTmp.transforms(CenterCrop(),
                    RoundedCorners(DensityUtil.dip2px(angle.toFloat())))
            Glide.with(activity).load(url).apply(optionTmp).into(imageView)
        }
    }

    /**
     * Same as the Activity overload, except that only null is rejected and the placeholder is the
     * banner default.
     */
    fun loadRoundImage(context: Context?, angle: Int, url: String?, imageView: ImageView) {
        if (context == null) {
            return
        }

        val isGif = url != null && url.contains(".gif")
        var optionTmp = RequestOptions()
                .placeholder(R.mipmap.icon_home_banner_default)

        if (isGif) {
            optionTmp = optionTmp.transform(GifDrawable::class.java,
                   GifDrawableTransformation(RoundedCorners(DensityUtil.dip2px(angle.toFloat()))))
            Glide.with(context).asGif().load(url).apply(optionTmp).into(imageView)
        } else {
            optionTmp = optionTmp.transforms(CenterCrop(),
                    RoundedCorners(DensityUtil.dip2px(angle.toFloat())))
            Glide.with(context).load(url).apply(optionTmp).into(imageView)
        }
    }

    /**
     * 切图角
     */
    @SuppressLint("CheckResult")
    fun loadCornersIms(activity: Activity?, angle: Int, url: String?, imageView: ImageView, @DrawableRes resourceId: Int
                       , leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        if (activity == null || activity.isDestroyed) return

        val isGif = url != null && url.contains(".gif")
        var optionTmp = RequestOptions()
        // A resourceId of 0 means no placeholder is set.
        if (resourceId != 0) {
            optionTmp.placeholder(resourceId)
        }

        if (isGif) {
            // For GIFs the four corner flags are ignored, and RoundedCorners rounds every corner.
            optionTmp = optionTmp.transform(GifDrawable::class.java,
                    GifDrawableTransformation(RoundedCorners(DensityUtil.dip2px(angle.toFloat()))))
            Glide.with(activity).asGif().load(url).apply(optionTmp).into(imageView)
        } else {
            val roundTransform = GlideRoundTransform(DensityUtil.dip2px(angle.toFloat()))
            // Passes the corner flags to GlideRoundTransform in the order leftTop, rightTop,
            // leftBottom, rightBottom.
            roundTransform.setNeedCorner(leftTop, rightTop, leftBottom, rightBottom)
            optionTmp = optionTmp.transforms(roundTransform)
            Glide.with(activity).load(url).apply(optionTmp).into(imageView)
        }
    }

    /**
     * 四个角都切圆角
     */
    fun loadCornersIms(activity: Activity, angle: Int, url: String, imageView: ImageView, @DrawableRes resourceId: Int) {
        // Delegates with every corner flag set to true, so the call still goes through the null
        // and destroyed check of the full overload.
        loadCornersIms(activity, angle, url, imageView, resourceId, true, true,
                true, true)
    }

}
