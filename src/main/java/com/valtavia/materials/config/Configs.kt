package com.valtavia.materials.config

class Configs {
    /**
     * Stored key names. They are vars, so reassigning one changes the key every reader uses.
     */
    companion object BaseKey {
        var isAgreement = "isAgreement"
        var isLogin = "isLogin"
        var UID = "uid"
        var TOKEN = "token"
        var USER_NAME = "userName"
        var USER_PHONE = "userPhone"
        var USER_HEADER = "userHeader"
        var INVITE_CODE = "invit_code"
        var KEFU_PHONE = "kefuPhone"
        var CITY_NAME = "cityName"
        var CITY_CODE = "cityCode"
        var SHOP_SEARCH_RECORD = "shopSearchRecord"
        var TIE_SEARCH_RECORD = "tieSearchRecord"
        var UNREAD_NUM = "unread_num"
    }
}
