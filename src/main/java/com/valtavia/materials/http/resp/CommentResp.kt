/*
 * Holds one review or comment with its author, counters, image list and, for order reviews, the
 * reviewed product. Every property has a default, so each class can be built with no arguments.
 * Nested values default to empty instances rather than null. ProductInfoResp and InfoJsonResp
 * implement Serializable, so the productInfo chain can be serialized along with the comment.
 */
package com.valtavia.materials.http.resp

import java.io.Serializable

// 评论: a product review, an order review (with productInfo) or a post comment
data class CommentResp(
    val id: Int = 0,
    val uid: Int = 0,
    val head_img: String = "",
    val username: String = "",
    val create_date_b: String = "",
    val content: String = "",
    val recomment_count: Int = 0,
    val reply_name: String = "",
    val click_count: Int = 0,
    val click_status: Int = 0,
    val is_self: Int = 0,
    val spec: String = "",
    val imgarr: List<ImgResp> = listOf(),
    val is_show: Int = 0,
    val comment_type: Int = 0,
    val product_id: Int = 0,
    val productInfo: ProductInfoResp = ProductInfoResp()
) : Serializable {
    //    {"info_json_android":{"imgurl","title"},"new_price","num"}
    data class ProductInfoResp(
        val info_json_android: InfoJsonResp = InfoJsonResp(),
        val new_price: Double = 0.0,
        val num: Int = 0
    ) : Serializable

    /**
     * Image and title of the reviewed product, reached as productInfo.info_json_android. Both
     * default to empty strings.
     */
    data class InfoJsonResp(
        val imgurl: String = "",
        val title: String = ""
    ) : Serializable
}
