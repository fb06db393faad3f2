/*
 * Holds app update details, which are set only through the single constructor.
 */
package com.sellario.easyliao.model

class UpDateBean{
     var appVersionNumber: String
     var appVersionIntroduction: String
     /**
      * The only optional argument; when it is omitted it stays null.
      */
     var apkUrl: String? = null
     /**
      * A String, unlike the Int flags isForceInstall and iosLogin.
      */
     var isNeedUpdateVersion: String
     /**
      * The initializer 0 runs first, then the constructor body overwrites it, so the passed value
      * is what remains.
      */
     var isForceInstall: Int = 0
     var iosLogin: Int = 0

     constructor(
          appVersionNumber: String,
          appVersionIntroduction: String,
          apkUrl: String? = null,
          isForceInstall: Int,
          isNeedUpdateVersion: String,
          iosLogin: Int

     ) {
          this.appVersionNumber = appVersionNumber
          this.apkUrl = apkUrl
          this.appVersionIntroduction = appVersionIntroduction
          this.isForceInstall = isForceInstall
          this.isNeedUpdateVersion = isNeedUpdateVersion
          this.iosLogin =iosLogin
     }
}
