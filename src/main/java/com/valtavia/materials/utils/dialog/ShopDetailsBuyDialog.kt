/*
 * Shows a bottom dialog where the user picks one option per spec group of a product, sets a
 * quantity and then adds it to the cart or buys it. setProductInfo resets the option flags and
 * hands the groups to SkuItemAdapter, and each group row builds its own AttrItemAdapter grid of
 * options. Tapping an enabled option calls back into onRefresh, which updates the selection flags
 * and mRecordMap. updateStockAndTotalPrice then works out stock, unit price and submit id from
 * that map. initView must run before setProductInfo, because mAdapter and mRecordMap are created
 * there and later read with !!.
 */
package com.valtavia.materials.utils.dialog

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.app.Apps
import com.valtavia.materials.http.resp.ProductDetailsResp

import kotlinx.android.synthetic.main.dialog_shop_buy.*

import java.text.DecimalFormat

class ShopDetailsBuyDialog : BaseDialog {
    private var mAdapter : SkuItemAdapter? = null
    private var mDetails : ProductDetailsResp? = null
    private var mPrice = 0.0
    /**
     * Selected options keyed by option id. onRefresh clears the other options of a tapped group,
     * so each group has at most one entry here.
     */
    private var mRecordMap  : MutableMap<Int,ProductDetailsResp.SonResp>?= null
    /**
     * Upper bound for the plus button and for the stock check on submit; updateStockAndTotalPrice
     * resets it on every selection change.
     */
    private var mStock = 0
    private val onClick: OnClick
    var mType = 3 //1加入购物车 2立即购买
    /**
     * -1 means no complete combination is chosen, and submitting is refused. It is 0 when the
     * product has no spec group or has more than two.
     */
    private var mSubmitId = -1

    interface OnClick {
        fun click(view: View, submitId: Int,num: Long)
    }

    constructor(context: Context,click: OnClick) : super(context){
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_shop_buy
    }

    override fun initWindow() {
        // Integer division runs before the multiplication: a height of 2401 gives 600 * 3 = 1800
        // pixels.
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, Apps.getPhoneHeight()/4 * 3, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // Applies the current mType before any data arrives; with the default 3 both buttons are
        // shown.
        setShowType(mType)
        mRecordMap = HashMap()
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false;
        recyclerView.isFocusableInTouchMode = false;
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter =  SkuItemAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object :BGAOnItemChildClickListener{
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
            }
        })
        mAdapter!!.setOnRefreshListener(object : SkuItemAdapter.IRefreshSkuListener{
            override fun onRefresh(item: ProductDetailsResp.SonResp) {
                // First pass covers only the tapped option's group. The tapped option toggles
                // against item.isSelect and its siblings are deselected. Each option is then added
                // to or removed from mRecordMap to match its new flag.
                val data = mAdapter!!.data
                data.forEach { resp ->
                    if (resp.title.equals(item.gg_type)){
                        resp.list.forEach {
                            if (it.id == item.id){
                                it.isUse = true
                                it.isSelect = !item.isSelect
                            }else{
                                it.isSelect = false
                            }
                            if (it.isSelect){
                                mRecordMap!![it.id] = it
                            }else{
                                mRecordMap!!.remove(it.id)
                            }
                        }
                    }
                }
                // Second pass covers the other groups. While the tapped option counts as selected,
                // only options whose specList contains its id stay usable; otherwise all of them
                // are enabled again. This pass reads item.isSelect after the first pass has run.
                data.forEach { resp ->
                    if (!resp.title.equals(item.gg_type)){
                        resp.list.forEach {
                            if (item.isSelect) {
                                it.isUse = it.specList.any { i-> item.id == i.id }
                            }else{
                                it.isUse = true
                            }
                        }
                    }
                }
                // A full rebind runs SkuItemAdapter.fillData again, which builds a fresh option
                // grid for every row.
                mAdapter!!.notifyDataSetChanged()
                mRecordMap!!.forEach{
                    HHLog.e("id："+it.key+"，>>>>value："+it.value)
                }
                HHLog.e("选中的组合："+mRecordMap!!.toString())
                updateStockAndTotalPrice()
            }
        })
    }

    /**
     * An empty field counts as 0; toLong throws on text that is not a whole number or that
     * overflows Long.
     */
    fun getTotalNum() : Long{
        val data = edit_num.text.toString()
        if (data.isEmpty()) return 0
        return data.toLong()
    }

    /**
     * Type 1 shows only the add-to-cart button and 2 shows only the buy button. Any other value
     * shows both side by side, with left and right rounded backgrounds.
     */
    fun setShowType(type : Int){
        mType = type
        if (type == 1){
            btn_buy.visibility = View.GONE
            btn_buy.setBackgroundResource(R.drawable.base_radius_button_theme_10)
            btn_add_card.visibility = View.VISIBLE
            btn_add_card.setBackgroundResource(R.drawable.base_radius_button_theme_10)
            btn_add_card.setTextColor(Color.parseColor("#ffffff"))
        }else if (type == 2){
            btn_buy.visibility = View.VISIBLE
            btn_buy.setBackgroundResource(R.drawable.base_radius_button_theme_10)
            btn_add_card.visibility = View.GONE
            btn_add_card.setBackgroundResource(R.drawable.base_frame_gray)
            btn_add_card.setTextColor(Color.parseColor("#000000"))
        }else{
            btn_buy.visibility = View.VISIBLE
            btn_buy.setTextColor(Color.parseColor("#ffffff"))
            btn_buy.setBackgroundResource(R.drawable.base_radius_theme_right_5)
            btn_add_card.visibility = View.VISIBLE
            btn_add_card.setTextColor(Color.parseColor("#000000"))
            btn_add_card.setBackgroundResource(R.drawable.base_radius_frame_gray_left_5)
        }
    }

    fun setProductInfo(details: ProductDetailsResp){
        mDetails = details;
        // Only the first image is loaded; an empty list leaves whatever the view already showed.
        var imgarr = details.imgarr
        if (imgarr.size >0){
            ImageUtil.getInstance().loadImage(context,img_product, imgarr[0].imgurl)
        }
        text_title.text = mDetails!!.title
        text_price.text = stringToFormat(mDetails!!.new_price.toString())
        text_postage.text = "（含运费￥" + stringToFormat(mDetails!!.postage.toString())+"）"

        // All options start selectable and unselected, and the record map is cleared to match, so
        // reopening with the same details starts from a clean state.
        var mList = mDetails!!.son_list
        mList.forEach { skuResp ->
            skuResp.list.forEach {
                it.isSelect = false
                it.isUse = true
            }
        }
        mAdapter!!.data = mList
        mRecordMap!!.clear()
        updateStockAndTotalPrice()
    }

    // Stock, price and submit id follow the selected spec combination
    private fun updateStockAndTotalPrice(){
        // Before a choice is complete, the shown stock is the product's total stock and the unit
        // price is 0, so the total reads 0.00.
        mSubmitId = -1
        mPrice = 0.0
        mStock = mDetails!!.stock
        // With two groups, one selection only shows that option's stock. With two selections, the
        // first key iterated becomes the id, and the second option's specList is searched for a
        // spec with that id. For example, a map {5: red, 9: large} looks in large's specList for
        // spec.id == 5 and takes its stock, price and spec_id.
        if (mDetails!!.son_list.size == 2){
            if (mRecordMap!!.size == 1){
                mRecordMap!!.forEach{
                    val value = it.value
                    mStock = value.stock
                }
            }else if (mRecordMap!!.size == 2){
                var start = 0
                var id = 0
                mRecordMap!!.forEach{
                    val key = it.key
                    val value = it.value
                    if (start == 0) {
                        id = key
                    }else{
                        value.specList.forEach{ spec->
                            if (spec.id == id){
                                mStock = spec.stock
                                mPrice = spec.new_price
                                mSubmitId = spec.spec_id
                            }
                        }
                    }
                    start++
                }
            }
        }else if (mDetails!!.son_list.size == 1){
            if (mRecordMap!!.size == 1){
                mRecordMap!!.forEach{
                    val value = it.value
                    value.specList.firstOrNull()?.let {spec->
                        mStock = spec.stock
                        mPrice = spec.new_price
                        mSubmitId = spec.spec_id
                    }
                }
            }
        }else{
            // No groups, or more than two, is treated as needing no choice: submit id 0, the
            // product price and the product stock.
            mSubmitId = 0
            mPrice = mDetails!!.new_price
        }
        updateStock(mStock)
        setBuyTotalAndNum()
    }

    private fun updateStock(stock : Int){
        text_stock.text = "库存 "+stock
    }

    /**
     * Total is unit price times quantity, for example 12.5 * 3 = 37.5 shown as ￥37.50; the unit
     * text danwei is appended as given.
     */
    private fun setBuyTotalAndNum(){
        val totalNum = getTotalNum()
        text_count.text = "共" +totalNum + mDetails!!.danwei
        val data = mPrice * totalNum
        text_total_price.text = "￥"+stringToFormat(data.toString())
    }



    override fun initData() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.btn_add_card)
        setOnClickListener(R.id.btn_buy)
        img_jian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var totalNum = getTotalNum()
                // The minus button never goes below 1.
                if (totalNum <= 1){
                    showToast("数量低于范围~")
                    return
                }
                var num = totalNum - 1
                edit_num.setText(num.toString())
                setBuyTotalAndNum()
            }
        })
        img_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var totalNum = getTotalNum()
                // The plus button stops at mStock. A typed value is not capped here; it is checked
                // again on submit.
                if (totalNum >= mStock){
                    showToast("数量超出范围~")
                    return
                }
                var num = totalNum + 1
                edit_num.setText(num.toString())
                setBuyTotalAndNum()
            }
        })

        edit_num.addTextChangedListener(object  : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // An empty field leaves the last total showing instead of recomputing it with a
                // quantity of 0.
                if (edit_num.text.toString().isEmpty()) return
                setBuyTotalAndNum()
            }

        })

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close ->{
                dismiss()
            }
            R.id.btn_add_card,
            R.id.btn_buy->{
                // Checked in this order: quantity above 0, a combination chosen, then quantity
                // within mStock. Only if all three pass are the view, spec id and quantity handed
                // to the caller.
                if (getTotalNum()<= 0){
                    showToast("购买数量需大于0")
                    return
                }
                if (mSubmitId == -1){
                    showToast("请选择规格")
                    return
                }
                if (getTotalNum() >mStock){
                    showToast("库存不足")
                    return
                }
                if (onClick != null) {
                    onClick.click(v,mSubmitId,getTotalNum())
                }
            }
        }
    }

    fun stringToFormat(price: String?): String {
        if (price == null || price.length == 0) return "0.00"
        val df = DecimalFormat("#0.00")
        return df.format(price.toDouble())
    }

    /**
     * Draws one spec option as a text chip and registers the chip's clicks so the owning
     * SkuItemAdapter can react.
     */
    class AttrItemAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<ProductDetailsResp.SonResp>(recyclerView, R.layout.dialog_shop_buy_sku_attr_item) {
        override fun setItemChildListener(
            helper: BGAViewHolderHelper,
            viewType: Int
        ) {
            helper.setItemChildClickListener(R.id.itemLayout);
        }

        override fun fillData(
            helper: BGAViewHolderHelper,
            position: Int,
            model: ProductDetailsResp.SonResp
        ) {
            var itemView = helper.getTextView(R.id.itemLayout)
            helper.setText(R.id.itemLayout,model.gg_title)
            // A disabled option is drawn grey whatever its isSelect flag is; the click handler
            // also ignores it.
            if (model.isUse){
                if (model.isSelect){
                    itemView.setTextColor(Color.parseColor("#FFFFFF"))
                    itemView.setBackgroundResource(R.drawable.base_radius_button_theme_5)
                }else{
                    itemView.setTextColor(Color.parseColor("#000000"))
                    itemView.setBackgroundResource(R.drawable.base_radius_frame_gray_5)
                }
            }else{
                itemView.setTextColor(Color.parseColor("#D6D6D6"))
                itemView.setBackgroundResource(R.drawable.base_radius_frame_gray_5)
            }
        }

    }

    /**
     * One row per spec group: a title plus a three-column grid of that group's options.
     */
    class SkuItemAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<ProductDetailsResp.SkuResp>(recyclerView, R.layout.dialog_shop_buy_sku_item) {
        private var mListener: IRefreshSkuListener? = null

        fun setOnRefreshListener(listener: IRefreshSkuListener){
            mListener = listener
        }

        override fun setItemChildListener(
            helper: BGAViewHolderHelper,
            viewType: Int
        ) {

        }
        override fun fillData(
            helper: BGAViewHolderHelper,
            position: Int,
            model: ProductDetailsResp.SkuResp
        ) {
            helper.setText(R.id.text_sku_title,model.title)
            // Each bind creates a new option adapter and listener for the row, so no grid state
            // survives a rebind other than the flags stored in the option objects.
            var recyclerView: RecyclerView  = helper.getView(R.id.rvAttr)
            recyclerView.setHasFixedSize(true)
            recyclerView.isNestedScrollingEnabled = false;
            recyclerView.isFocusableInTouchMode = false;
            var manager = GridLayoutManager(mContext, 3)
            recyclerView.layoutManager = manager
            var adapter = AttrItemAdapter(recyclerView)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = DefaultItemAnimator()
            adapter .setOnItemChildClickListener(object : BGAOnItemChildClickListener{
                override fun onItemChildClick(
                    parent: ViewGroup?,
                    itemView: View?,
                    position: Int
                ) {
                    var item  : ProductDetailsResp.SonResp = adapter.getData()[position]
                    // Taps on options made unusable by another group's selection are ignored, so
                    // no refresh is triggered.
                    if (!item.isUse){
                        return
                    }
                    mListener?.onRefresh(item)
                }
            })

            adapter.setData(model.list)
        }

        interface IRefreshSkuListener {
            fun onRefresh(item: ProductDetailsResp.SonResp)
        }

    }
}
