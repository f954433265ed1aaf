package com.valtavia.materials.http.resp

import java.io.Serializable

// 帖子 (post): invitation_type 1 images (imgarr_url), 2 video; product_info is the linked product (id 0 = none)
data class TieResp(
    val id: Int = 0,
    val uid: Int = 0,
    val title: String = "",
    val username: String = "",
    val head_icon_url: String = "",
    val create_date: String = "",
    val icon: String = "",
    val icon_url: String = "",
    val icon_width: Int = 0,
    val icon_height: Int = 0,
    val invitation_type: Int = 0,
    var invitation_fabulous_num: Int = 0,
    var invitation_fabulous_status: Int = 0,
    var member_follow_status: Int = 0,
    val is_self: Int = 0,
    val category_id: Int = 0,
    val product_id: Int = 0,
    val product_info: ProductResp = ProductResp(),
    val imgarr_url: List<BannerResp> = listOf(),
    val video: String = "",
    val video_url: String = "",
    val comment: List<CommentResp> = listOf(),
    val comment_num: Int = 0,
    val max_width: Int = 0,
    val max_height: Int = 0
) : Serializable
