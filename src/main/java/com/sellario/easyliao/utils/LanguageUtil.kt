/*
 * Applies the app's chosen language. An integer stored through SpUtil under LOCAL_LANGUAGE_TYPE
 * maps to a Locale, and setApplicationLanguage writes that Locale into the given context's
 * resource configuration. saveSelectLanguage stores a new choice first and then applies it, so the
 * lookup reads the value it just wrote. One shared instance is reached through the companion's
 * instance property and is created lazily by the holder object.
 */
package com.sellario.easyliao.utils

import android.content.Context
import android.os.Build
import android.os.LocaleList

import java.util.Locale

/**
 *<p>描述:多语言切换工具类</p>
 */
class LanguageUtil private constructor() {
    /**
     * 获取当前系统语言
     * @return 系统默认语言的 Locale
     */
    private val systemLocale: Locale
        get() {
            val locale: Locale
            // From API 24 the first entry of the default locale list is used; earlier versions
            // only have Locale.getDefault().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault()[0]
            } else {
                locale = Locale.getDefault()
            }
            return locale
        }

    /**
     * 根据本地存储的数据 获取 Locale
     *
     * @return 根据本地存储的数据自定义选择的语言参数
     */
    private val languageLocale: Locale
        get() {
            // An unset key reads as 0 through SpUtil.getInt, so the default is to follow the
            // system; unknown codes such as 4 fall back to English.
            return when (SpUtil.getInt(Constant.LOCAL_LANGUAGE_TYPE)) {
                0 -> systemLocale//跟随系统
                1 -> Locale.CHINA//中文
                2 -> Locale.TAIWAN//繁体
                3 -> Locale.ENGLISH//英文
                else -> Locale.ENGLISH
            }
        }

    /**
     * 保存选择的语言并设置语言
     */
    fun saveSelectLanguage(context: Context, value: Int) {
        SpUtil.putInt(Constant.LOCAL_LANGUAGE_TYPE, value)
        setApplicationLanguage(context)
    }


    /**
     * 根据用户选择的语言设置应用语言
     *
     * @param context 上下文对象
     */
    fun setApplicationLanguage(context: Context) {
        val resources = context.resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val targetLocale = languageLocale //获取用户选择的语言
        config.locale = targetLocale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(targetLocale)
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)
            context.createConfigurationContext(config)
            Locale.setDefault(targetLocale)
        }
        // This runs on every API level; on API 24 and above the locale list and process defaults
        // are set before it.
        resources.updateConfiguration(config, dm)
    }

    private object SingletonHolder {
        val instance = LanguageUtil()
    }

    companion object {

        val instance: LanguageUtil
            get() = SingletonHolder.instance
    }
}
