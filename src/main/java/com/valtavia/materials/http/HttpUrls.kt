/*
 * Builds every server endpoint address the app calls and turns plain string maps into JSON request
 * bodies. All values live in the companion object, so they are computed once, when it is first
 * used. The base address comes from a system property, a debug flag or the production host, and
 * every endpoint is that base plus a fixed path. Callers read a URL constant, build a parameter
 * map, and pass it to getRequestBody to get the body for that request.
 */
package com.valtavia.materials.http

import com.valtavia.library.utils.log.HHLog
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class HttpUrls {

    /**
     * The system property is read only once, when the companion object is first used, so setting
     * it after any URL has been read has no effect on these values.
     */
    companion object {

        /**
         * While this stays false and no server property is set, IP resolves to the production host
         * and the test host is never chosen.
         */
        private val isDebug: Boolean = false

        // The system property "materials.server" (e.g. http://127.0.0.1:8080) points the app at another server, as runs on
        // this machine do; without it the hosts below stay.
        private val server: String? = System.getProperty("materials.server")

        val IP: String = if (server != null) "$server/app" else if (isDebug) "http://test-server.example/app" else "http://www.materials-shop.example/app"

        /**
         * Each endpoint is IP followed by a fixed path. Path segments are case-sensitive in a URL,
         * so whether mixed-case pairs reach the same handler is up to the server.
         */
        val VERSION_URL: String = IP + "/appindex/check_version"

        val UPLOAD_IMG_URL: String = IP + "/Upload/upload"

        val UPLOAD_FILE_URL: String = IP + "/Upload/upload_file"

        val LOADING_IMG_URL: String = IP + "/appindex/start_img"

        val AUTH_INFO_URL: String = IP + "/Account/auth_info"

        val CODE_URL: String = IP + "/Account/yzm"//获取验证码

        val LOGIN_CODE_URL: String = IP + "/Account/yzm_login"

        val LOGIN_PWD_URL: String = IP + "/Account/login"

        val LOGIN_OTHER_URL: String = IP + "/Account/three_login"

        val REGISTER_URL: String = IP + "/Account/register"

        val USER_SETTING_PWD_URL: String = IP + "/Account/forgetPass"

        val SEARCH_HOT_URL: String = IP + "/account/hot_keywords"

        val USER_LOGOFF_URL: String = IP + "/Member/logoff"

        val USER_INFO_URL: String = IP + "/Member/index"

        val USER_INFO_EDIT_URL: String = IP + "/Member/edit_user"

        val USER_VERIFY_CODE_URL: String = IP + "/member/editone_mobile"

        val USER_RESET_PHONE_URL: String = IP + "/Member/edit_mobile"

        val USER_BIND_PLATFORM_URL: String = IP + "/Member/jiebang_wechat"

        val USER_FRRDBACK_URL: String = IP + "/Member/fankui_add"

        val USER_FRRDBACK_TYPE_URL: String = IP + "/Member/fankui_type"

        val USER_FRRDBACK_LIST_URL: String = IP + "/Member/fankui_list"

        val USER_CUSTOMER_LIST_URL: String = IP + "/Member/myCustmer"

        val USER_ACHIEVE_LIST_URL: String = IP + "/Member/myCustmerOrder"

        /**
         * Differs from USER_CUSTOMER_LIST_URL only in the case of "member", just as
         * USER_PROFIT_RECORD_LIST_URL differs from USER_ACHIEVE_LIST_URL.
         */
        val USER_INVITATION_RECORD_LIST_URL: String = IP + "/member/myCustmer"

        val USER_PROFIT_RECORD_LIST_URL: String = IP + "/member/myCustmerOrder"

        val USER_GET_USERINFO_URL: String = IP + "/member/invent_user"

        val USER_INVIT_BIND_CODE_URL: String = IP + "/member/bang_visit_user"

        val USER_COMPANY_APPLY_URL: String = IP + "/Member/bind_company"

        val USER_COMPANY_INFO_URL: String = IP + "/Member/get_user_company"

        val COUPON_MINE_URL: String = IP + "/Coupon/my_coupon"

        val COUPON_LIST_URL: String = IP + "/Coupon/coupon_list"

        val COUPON_RECEIVE_URL: String = IP + "/Coupon/get_coupon"

        val ZONE_LIST_URL: String = IP + "/Address/all_zone_list"

        val ADDRESS_LIST_URL: String = IP + "/Address/lists"

        val ADDRESS_ADD_URL: String = IP + "/Address/add_address"

        val ADDRESS_DEL_URL: String = IP + "/Address/delete_address"

        val MEMBER_WITHDRAWAL_RECORD_URL: String = IP + "/Member/getprice_list"

        val MEMBER_WITHDRAWAL_URL: String = IP + "/Member/withdrawal"

        val MEMBER_BANK_URL: String = IP + "/Member/bank"

        val MEMBER_BIND_BANK_URL: String = IP + "/Member/bind_bank"

        val PAY_RECHARGE_LIST_URL: String = IP + "/Payup/rechargeList"

        val PAY_RECHARGE_NOW_URL: String = IP + "/Payup/add_payup"

        val PAY_RECHARGE_DETAILS_LIST_URL: String = IP + "/Payup/flowater"

        val SHOP_HOME_URL: String = IP + "/Product/index"

        val SHOP_PRODUCT_LIST_URL: String = IP + "/product/product"

        val SHOP_DETAILS_URL: String = IP + "/product/product_details"

        val SHOP_COMMENT_LIST_URL: String = IP + "/product/comment_list"

        val SHOP_COLLECT_URL: String = IP + "/product/collect"

        val SHOP_CANCEL_ALL_COLLECT_URL: String = IP + "/Product/del_collect"

        /**
         * Produces exactly the same string as SHOP_PRODUCT_LIST_URL.
         */
        val SHOP_PRODUCT_URL: String = IP + "/product/product"

        val SHOP_PRODUCT_BRAND_URL: String = IP + "/product/productType"

        val SHOP_PRODUCT_COLLECTION_URL: String = IP + "/Product/collect_list"

        val SHOP_PRODUCT_RECORD_URL: String = IP + "/product/foot_list"

        val SHOP_PRODUCT_DEL_RECORD_URL: String = IP + "/product/del_foot"

        val SHOP_BRAND_TITLE_URL: String = IP + "/Appindex/type_name"

        val CAR_ADD_URL: String = IP + "/Car/add_car"

        val CAR_DEL_URL: String = IP + "/Car/delete_car"

        val CAR_LIST_URL: String = IP + "/Car/car_list"

        val ORDER_INFO_URL: String = IP + "/Order/order_info"

        val ORDER_ADD_URL: String = IP + "/Order/add_order"

        val ORDER_LIST_URL: String = IP + "/Myorder/order_list"

        val ORDER_DETAILS_URL: String = IP + "/Myorder/orderDetails"

        val ORDER_CANCEL_URL: String = IP + "/Myorder/deleteOrder"

        val ORDER_DELETE_URL: String = IP + "/Myorder/delOrder"

        val ORDER_ACCEPT_URL: String = IP + "/Myorder/sure_accept"

        val ORDER_LOGISTICS_URL: String = IP + "/Myorder/logistics_info"

        val ORDER_REFUND_APPLY_URL: String = IP + "/Buyafter/add_apply"

        val ORDER_REFUND_WHY_URL: String = IP + "/Buyafter/apply_reason"

        val ORDER_REFUND_CANCEL_URL: String = IP + "/Buyafter/return_refund"

        val ORDER_REFUND_COURIER_URL: String = IP + "/Buyafter/kuaidi_list"

        val ORDER_REFUND_COURIER_SUBMIT_URL: String = IP + "/Buyafter/add_kuaidi"

        val ORDER_PAY_URL: String = IP + "/Pay/Pay"

        val ORDER_COMMENT_ADD_URL: String = IP + "/Comment/add_comment"

        val ORDER_COMMENT_LIST_URL: String = IP + "/Comment/comment_list"

        val ORDER_COMMENT_DEL_URL: String = IP + "/comment/delmy_comment"

        val TIE_BRAND_URL: String = IP + "/invitation/get_category"

        val TIE_LIST_URL: String = IP + "/invitation/get_invitation"

        val TIE_RELEASE_URL: String = IP + "/invitation/set_invitation"

        val TIE_DETAILS_URL: String = IP + "/invitation/invitation_details"

        val TIE_DELETE_URL: String = IP + "/invitation/del_invitation"

        val TIE_COMMENT_ADD_URL: String = IP + "/invitation/add_reply"

        val TIE_COMMENT_LIST_URL: String = IP + "/invitation/comment_list"

        val TIE_COMMENT_DEL_URL: String = IP + "/invitation/delmy_comment"

        val FOLLOW_URL: String = IP + "/follow/set_follow"

        val PERSONAL_HOME_URL: String = IP + "/bar_member/home_index"

        val PERSONAL_FANS_URL: String = IP + "/bar_member/get_fans"

        val MESSAGE_URL: String = IP + "/culture/system_msg"

        /**
         * Unlike the other URLs, this one is built without the "/app" segment and ignores the
         * debug flag, falling back to the production host. It ends with "share_code=", so callers
         * append the code directly.
         */
        val SHARE_URL: String = (server ?: "http://www.materials-shop.example") + "/cailiao/html/share.html?share_code="

        /**
         * A null map gives a null body, while an empty map gives a body of "{}". Each entry
         * becomes a string field of a flat JSON object, so mapOf("mobile" to "123") is sent as
         * {"mobile":"123"}.
         */
        fun getRequestBody(map: Map<String, String>?): RequestBody?{
            if (null == map){
                return null
            }
            val bodyMap:JSONObject = JSONObject()
            for(key in map.keys){
                try {
                    // The exception is caught inside the loop, so an entry that fails to encode is
                    // only printed and skipped, and the remaining keys are still added.
                    bodyMap.put(key, map.get(key))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // only the keys are logged, the values may hold passwords or bank data
            HHLog.w("jsonBody>>>>>>>>>>>>>>>>" + map.keys)
            // The body is the JSON text encoded as UTF-8, with the JSON media type set on the
            // request. This is the OkHttp 3 form of create that takes the media type first.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyMap.toString())
        }
    }

}
