package com.valtavia.materials.http.resp

import java.text.DecimalFormat

// 商品详情 data.details; son_list holds the spec groups (SkuResp), each with its options (SonResp)
data class ProductDetailsResp(
    val title: String = "",
    val content: String = "",
    val new_price: Double = 0.0,
    val old_price: Double = 0.0,
    val sale_num: Int = 0,
    val imgarr: List<ImgResp> = listOf(),
    val site: ArrayList<SiteInfoResp> = ArrayList(),
    val act: ArrayList<ActResp> = ArrayList(),
    val stock: Int = 0,
    val postage: Double = 0.0,
    val danwei: String = "",
    val son_list: List<SkuResp> = listOf(),
    val rise_num: String = "",
    val postage_brief: String = "",
    val after_brief: String = "",
    val deliver_brief: String = "",
    val shop_city: String = "",
    val other_brief: String = ""
) {
    fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        return DecimalFormat("#0.00").format(s.toDouble())
    }

    //    配送站 {"val": distance in km, "address"}
    data class SiteInfoResp(
        val `val`: String = "",
        val address: String = ""
    )

    //    规格组 {"title","list":[SonResp]}
    data class SkuResp(
        val title: String = "",
        val list: List<SonResp> = listOf()
    )

    //    规格选项 {"id","gg_type" (its group title),"gg_title","stock","specList"}; isSelect and isUse are client-only
    data class SonResp(
        val id: Int = 0,
        val gg_type: String = "",
        val gg_title: String = "",
        var isSelect: Boolean = false,
        var isUse: Boolean = true,
        val stock: Int = 0,
        val specList: List<SpecResp> = listOf()
    )

    //    规格组合 {"id": option id of the other group,"stock","new_price","spec_id": id to submit}
    data class SpecResp(
        val id: Int = 0,
        val stock: Int = 0,
        val new_price: Double = 0.0,
        val spec_id: Int = 0
    )
}
