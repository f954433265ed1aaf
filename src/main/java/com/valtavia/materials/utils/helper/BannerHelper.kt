/*
 * Turns a banner's numeric link type and string value into an activity launch, passing the value
 * to the screen as Bundle extras. The helper keeps the Context it was built with and uses it for
 * every launch, so that Context must not be null by the time startAction runs. Link types not
 * listed in the when, such as 4, do nothing.
 */
package com.valtavia.materials.utils.helper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtavia.library.utils.SPUtils
import com.valtavia.materials.config.Configs
import com.valtavia.materials.ui.act.WebViewAct
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.shop.ShopListAct
import com.valtavia.materials.ui.act.shop.ShopSalesAct
import com.valtavia.materials.ui.act.user.CouponListAct

class BannerHelper{
    private var mContext: Context? = null

    constructor(c: Context?){
        this.mContext = c
    }

    /**
     * Types 1 and 7 need linkValue to parse as an Int, types 2 and 6 need it non-empty, and types
     * 3 and 5 ignore it. For example, startAction(1, "42") opens ShopDetailsAct with pId 42, while
     * startAction(1, "abc") returns without launching anything.
     */
    fun startAction(linkType:Int, linkValue:String){
        when(linkType){
            // 商品详情
            1->{
                if (linkValue.isEmpty()){
                    return
                }
                val i = Intent(mContext, ShopDetailsAct::class.java)
                val b = Bundle()
                // A linkValue that is not a decimal integer opens nothing.
                val pId = linkValue.toIntOrNull() ?: return
                b.putInt("pId", pId)
                i.putExtras(b)
                // The !! throws NullPointerException if the helper was built with a null Context.
                mContext!!.startActivity(i)
            }
            // 网页
            2->{
                if (linkValue.isEmpty()){
                    return
                }
                val b = Bundle()
                // Types 2 and 6 build identical extras: an empty title, with linkValue passed as
                // content to WebViewAct.
                b.putString("title", "")
                b.putString("content", linkValue)
                val intent = Intent(mContext, WebViewAct::class.java)
                intent.putExtras(b)
                mContext!!.startActivity(intent)
            }
            // 当前城市的商品
            3->{
                // The cast throws ClassCastException if SPUtils returns something other than a
                // String.
                val city = SPUtils.get(Configs.BaseKey.CITY_NAME, "") as String
                val b = Bundle()
                // The constant 3 is passed to ShopSalesAct as its type extra.
                b.putInt("type", 3)
                b.putString("cityName", city)
                val intent = Intent(mContext, ShopSalesAct::class.java)
                intent.putExtras(b)
                mContext!!.startActivity(intent)
            }
            // coupon list
            5->{
                val intent = Intent(mContext, CouponListAct::class.java)
                mContext!!.startActivity(intent)
            }
            // 网页
            6->{
                if (linkValue.isEmpty()){
                    return
                }
                val b = Bundle()
                b.putString("title", "")
                b.putString("content", linkValue)
                val intent = Intent(mContext, WebViewAct::class.java)
                intent.putExtras(b)
                mContext!!.startActivity(intent)
            }
            // 分类商品列表
            7->{
                val b = Bundle()
                // An empty or non-numeric linkValue opens nothing.
                val typeId = linkValue.toIntOrNull() ?: return
                b.putInt("typeId", typeId)
                // cityName is sent empty here, whereas type 3 sends the saved city.
                b.putString("cityName", "")
                val intent = Intent(mContext, ShopListAct::class.java)
                intent.putExtras(b)
                mContext!!.startActivity(intent)
            }
        }
    }
}
