package com.sellario.easyliao.home.fragment

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.sellario.easyliao.R
import com.sellario.easyliao.home.model.HomeBean
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.youth.banner.loader.ImageLoader

/**
 * Fills the home tab from getGlobalConf: the banner list and its images, the intro image and
 * phone number (kept at "0" when the server sends none, which HomeFragment reads as "配置错误"),
 * and the home image.
 */
class HomeDataCallback(private val fragment: HomeFragment) : NetCallback<HomeBean>() {

    override fun onSuccess(t: HomeBean?) {
        if (t == null || fragment.activity == null) return
        fragment.bannerList?.clear()
        fragment.bannerUrls?.clear()
        t.companyBannerList?.forEach {
            fragment.bannerList?.add(it)
            fragment.bannerUrls?.add(it.imgUrl ?: "")
        }
        fragment.banner?.setImageLoader(BannerImageLoader())
        fragment.banner?.setImages(fragment.bannerUrls)
        fragment.banner?.start()

        if (!t.inUrl.isNullOrEmpty()) fragment.inUrl = t.inUrl
        if (!t.phoneNumber.isNullOrEmpty()) fragment.phoneNumber = t.phoneNumber
        val homeImg = t.homeImgUrl
        val imageView = fragment.homeImgShow
        if (!homeImg.isNullOrEmpty() && imageView != null) {
            Glide.with(fragment).load(homeImg).into(imageView)
        }
    }

    override fun onFailure(error: HttpError) {
    }
}

/** Loads one banner image (a URL) into its page. */
class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        Glide.with(context.applicationContext).load(path).placeholder(R.mipmap.icon_home_banner_default).into(imageView)
    }
}
