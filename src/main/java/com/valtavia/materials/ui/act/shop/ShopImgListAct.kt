/*
 * Shows a vertical list of banner images handed over by the launching intent under the key
 * imgList. init builds the list and adapter, and initData then fills the adapter. Tapping an
 * item's img view passes that item's linktype and url to BannerHelper.startAction.
 */
package com.valtavia.materials.ui.act.shop

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopImgAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.http.resp.BannerResp
import com.valtavia.materials.utils.helper.BannerHelper
import kotlinx.android.synthetic.main.act_shop_img_list.*

class ShopImgListAct : ProAct() {

    // Assigned only in initShopRecyclerView, so every !! on it in this class depends on init
    // having run first.
    var mAdapter: ShopImgAdapter? = null

    override fun init() {
        setTitle("活动商品")
        initShopRecyclerView()
    }

    override fun initData() {
        // With no intent extras the list is empty, so the screen shows no rows.
        mAdapter!!.setData(getProductImgList())
    }

    private fun initShopRecyclerView(){
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ShopImgAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object :BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // The position comes from the adapter's own callback, so it indexes the same list
                // that initData gave to setData.
                val resp = mAdapter!!.data[position]
                when (childView!!.id) {
                    //跳转
                    R.id.img ->{
                        val helper = BannerHelper(context)
                        helper.startAction(resp.linktype, resp.url)
                    }
                }
            }
        })
    }

    fun getProductImgList() : ArrayList<BannerResp>{
        //获取参数
        val bundle = intent.extras ?: return ArrayList<BannerResp>()
        // The cast accepts whatever list was stored under imgList; this class does not check the
        // element type.
        return bundle.getSerializable("imgList") as ArrayList<BannerResp>
    }

    override fun initListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_shop_img_list
    }
}
