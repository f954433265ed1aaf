package com.valtavia.materials.http.resp

//    二级结构：	{"id": 2, "title":"北京市","three_list"}
data class CCodePO(
    val id:Int,
    val title:String,
    val three_list:List<AddressInfoPO>
)
