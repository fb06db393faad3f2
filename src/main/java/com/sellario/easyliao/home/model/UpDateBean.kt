/*
 * Carries a version-check result: the latest version, its notes, the download link and the update
 * flags.
 */
package com.sellario.easyliao.home.model

class UpDateBean (
    var appVersionNumber:String,//最新版本号
     var appVersionIntroduction:String,//版本介绍
    var apkUrl:String? = null,//新版本下载地址
    var isForceInstall:Int,//是否是强制更新
    var isNeedUpdateVersion:String,
    var iosLogin:Int

)
