/*
 * Holds one district entry whose title is the text a picker view displays for it.
 */
package com.valtavia.materials.http.resp

import com.contrarywind.interfaces.IPickerViewData

//    三级结构	{"id":11,"title":"顺义区"},

data class AddressInfoPO(
    val id:Int,
    val title:String
): IPickerViewData {
    override fun getPickerViewText(): String {
        return title
    }
}
