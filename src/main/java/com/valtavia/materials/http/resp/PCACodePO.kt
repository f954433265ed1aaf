package com.valtavia.materials.http.resp

//    省级结构	{"id": 1, "title":"北京","two_list":}
data class PCACodePO(
    val id:Int,
    val title:String,
    val two_list:List<CCodePO>
)
