/*
 * Keeps string key names as mutable fields of the companion object BaseKey, which Kotlin code
 * reads as Configs.UID and the like.
 */
package com.valtavia.materials.config

class Configs {
    companion object BaseKey {
        @JvmField var isAgreement = "isAgreement"
        @JvmField var isLogin = "isLogin"
        @JvmField var UID = "uid"
        @JvmField var TOKEN = "token"
        var USER_NAME = "userName"
        var USER_PHONE = "userPhone"
        var USER_HEADER = "userHeader"
        var INVITE_CODE = "invit_code"
        @JvmField var KEFU_PHONE = "kefuPhone"
        @JvmField var CITY_NAME = "cityName"
        @JvmField var CITY_CODE = "cityCode"
        var SHOP_SEARCH_RECORD = "shopSearchRecord"
        var TIE_SEARCH_RECORD = "tieSearchRecord"
        var UNREAD_NUM = "unread_num"
    }
}
