/*
 * Runs the shopping-cart tab. It loads the user's cart from the server into a ShopCarAdapter list,
 * and lets the user tick rows, change quantities, delete rows and send the ticked cart ids to
 * order submission. Every server call goes through onRequestAction with uid and token. Each
 * success handler writes its result back into the adapter and then calls isSelectAll, so the
 * select-all icon and the total price follow the list. The isEditor flag decides whether the
 * bottom button orders or deletes the ticked rows, and isShowEmptyLayout swaps between the list
 * and the empty view after loads and deletions.
 */
package com.valtavia.materials.ui.fragment.tab

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.ShopCarAdapter
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.CarResp
import com.valtavia.materials.ui.act.shop.ShopDetailsAct
import com.valtavia.materials.ui.act.shop.order.OrderSubmitAct
import com.valtavia.materials.ui.act.tab.HomeTabAct
import com.valtavia.materials.utils.dialog.ShopEditNumDialog
import com.valtavia.materials.utils.dialog.TipsDialog

import kotlinx.android.synthetic.main.fragment_home_tab_car.*

import org.json.JSONObject

/**
 * 购物车
 */
class TabCarFragment : ProFragment() {

    // region 成员变量
    var mAdapter: ShopCarAdapter? = null

    /**
     * When true, the bottom button deletes the ticked rows instead of ordering them; only
     * onCheckEditor changes it.
     */
    var isEditor: Boolean = false //是否进入编辑状态
    // endregion

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_home_tab_car
    }

    override fun initView() {
        setTitle("购物车")

        setRightTextView("编辑")
        setBackBtnVisible(false)

        // initCarRecyclerView creates mAdapter; the methods below dereference it with !!, so they
        // depend on this having run first.
        initRefreshLayout()
        initCarRecyclerView()
    }

    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initListener() {

        toolbarRightText.setOnClickListener {
            onCheckEditor()
        }

        // isSelectAll reads the current state, so an empty list counts as all selected and a tap
        // clears nothing. After the flip, isSelectAll runs again to redraw the icon and the total.
        all_layout.setOnClickListener {
            //全选
            if (!isSelectAll()) {
                //当前未全选
                mAdapter!!.data.forEach {
                    it.isSelect = true
                }
            } else {
                //当前全选
                mAdapter!!.data.forEach {
                    it.isSelect = false
                }
            }

            mAdapter!!.notifyDataSetChanged()
            isSelectAll()
        }

        btn_settlement.setOnClickListener {

            if (getSelectCarIds().isEmpty()) {
                showToast("请选择商品")
                return@setOnClickListener
            }

            // Outside edit mode the ids go to OrderSubmitAct as one comma-joined string with
            // orderType 2. Request code 8888 returns through onActivityResult, which reloads the
            // cart.
            if (!isEditor) {
                val bundle = Bundle()
                bundle.putInt("orderType", 2)
                bundle.putString("orderCarIds", getSelectCarIds())
                onIntentForResult(OrderSubmitAct::class.java, bundle, 8888)
            } else {
                //删除选中商品
                val deleteDialog = TipsDialog(context, object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        // Only the confirm button deletes. Position -1 tells onDeleteCarAction to
                        // reload the whole list instead of removing a single row.
                        if (view!!.id == R.id.tv_confirm) {
                            onDeleteCarAction(-1, getSelectCarIds())
                        }
                    }
                })
                deleteDialog.show()
                deleteDialog.setTips("确定要删除选中的商品吗？")
                deleteDialog.setCancelText("取消")
                deleteDialog.setConfirmText("删除")
            }
        }

        // Switches the host activity to page 0; the cast requires the fragment to sit inside
        // HomeTabAct.
        text_shop.setOnClickListener {
            (context as HomeTabAct).setCurrentItemIndex(0)
        }
    }

    /**
     * Reloads the cart after any returning activity, whatever the request or result code, so the
     * list shows the server state after ordering.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRefreshData()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        HHLog.w("显示了")
        if (mAdapter != null) {
            // Fetches automatically only when the tab becomes visible with an empty list; a list
            // that already has rows is not refetched here.
            if (mAdapter!!.data.size == 0) {
                onRefreshData()
            }
        }
    }

    fun onRefreshData() {
        showLoading("")
        onLoadCarDataAction()
    }

    private fun initRefreshLayout() {
        // The whole cart comes in one request, so load-more just ends after 500 ms and marks that
        // there is no more data.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadCarDataAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            Handler().postDelayed({
                smartRefreshLayout.finishLoadMore()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }, 500)
        }
    }

    /**
     * 初始化购物车列表
     */
    private fun initCarRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ShopCarAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Dispatches on the tapped child view: the row body opens product details by product_id,
        // the check box toggles the tick, the delete area deletes that one cart id, and the number
        // opens the quantity dialog.
        mAdapter!!.setOnItemChildClickListener { group: ViewGroup, childView: View, position: Int ->
            val carItem = mAdapter!!.data[position]

            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("pId", carItem.product_id)
                onIntent(ShopDetailsAct::class.java, bundle)
            } else if (childView.id == R.id.img_check) { //选中一个（取消选择）
                // Ticking changes only the local flag and sends nothing to the server; the
                // "update-num" payload asks RecyclerView for a partial rebind of that row.
                carItem.isSelect = !carItem.isSelect

                mAdapter!!.notifyItemChanged(position, "update-num")

                isSelectAll()
            } else if (childView.id == R.id.del_layout) {
                onDeleteCarAction(position, carItem.car_id.toString())
            } else if (childView.id == R.id.text_num) {
                showEditNumDialog(position)
            }
        }

        mAdapter!!.setOnChildItemClickListener(object : ShopCarAdapter.IChildItemListener {
            // Minus stops at 1 and plus stops once num equals stock. The new count is written to
            // the row before the request, and onAddCarAction posts it as the full quantity: 3
            // becomes 2, and num=2 is sent.
            override fun onJianClick(position: Int, carItem: CarResp) {
                mSelectPosition = position
                var num = carItem.num
                if (num == 1) {
                    showToast("数量低于范围~")
                    return
                }
                num -= 1//减一
                carItem.num = num

                onAddCarAction(position, carItem)
            }

            override fun onAddClick(position: Int, carItem: CarResp) {
                mSelectPosition = position
                var num = carItem.num
                if (num == carItem.stock) {
                    showToast("数量超出范围~")
                    return
                }
                num += 1 //加一
                carItem.num = num

                onAddCarAction(position, carItem)
            }
        })
    }

    var mSelectPosition = -1

    /**
     * 切换编辑状态
     */
    private fun onCheckEditor() {
        // Edit mode turns the bottom button into a red delete button and hides the price bar;
        // leaving it restores the order button and the prices.
        isEditor = !isEditor
        if (isEditor) {
            setRightTextView("完成")
            setRightTextColor(ContextCompat.getColor(context!!, R.color.theme_color))
            btn_settlement.text = "删除"
            btn_settlement.setBackgroundResource(R.drawable.base_radius_red_fill_5)
            price_layout.visibility = View.GONE
        } else {
            setRightTextView("编辑")
            setRightTextColor(ContextCompat.getColor(context!!, R.color.black))
            btn_settlement.text = "下单"
            btn_settlement.setBackgroundResource(R.drawable.base_radius_button_theme_5)
            price_layout.visibility = View.VISIBLE
        }

        isSelectAll()
    }

    /**
     * 判断列表中是否已经全选，修改全选UI，并计算总计金额
     * @return Boolean 是否全选
     */
    fun isSelectAll(): Boolean {

        // Starts true, so an empty list reports all selected. Each ticked row adds its
        // total_price: ticked rows of 12.5 and 30.0 display ￥ followed by the formatted 42.5.
        var isAllSelect = true
        var totalPrice = 0.0

        mAdapter!!.data.forEach {
            if (it.isSelect) {
                totalPrice += it.total_price
            } else {
                isAllSelect = false
            }
        }

        if (isAllSelect) {
            img_all.setImageResource(R.mipmap.pic_check_select)
        } else {
            img_all.setImageResource(R.mipmap.pic_check_normal)
        }

        text_total_price.text = "￥" + stringToFormat(totalPrice.toString())

        return isAllSelect
    }

    /**
     * 修改购物车是否为空样式
     */
    fun isShowEmptyLayout() {
        if (mAdapter!!.data.size == 0) {
            smartRefreshLayout.visibility = View.GONE
            car_empty_layout.visibility = View.VISIBLE
            bottom_layout.visibility = View.GONE

            // Leaves edit mode here so that the order button and the price bar are restored when
            // rows appear again.
            if (isEditor) {
                onCheckEditor()
            }

            hidRightView()
        } else {

            smartRefreshLayout.visibility = View.VISIBLE
            car_empty_layout.visibility = View.GONE
            bottom_layout.visibility = View.VISIBLE

            showRightView()
        }
    }

    /**
     * 获取选中的购物车商品的id字符串
     */
    fun getSelectCarIds(): String {

        // Appends each ticked car_id followed by a comma and then trims the last comma: ticked ids
        // 3 and 7 give "3,7". With no row ticked it returns "", which the settlement button checks
        // for.
        var ids = ""

        mAdapter!!.data.forEach {
            if (it.isSelect) {
                ids = ids + it.car_id + ","
            }
        }

        if (!ids.isEmpty()) {
            ids = ids.substring(0, ids.length - 1)
        }

        return ids
    }

    /**
     * 修改数量（点击数字）
     * @param position 当前点击位置
     */
    fun showEditNumDialog(position: Int) {
        val curR = mAdapter!!.data[position]
        val editDialog = ShopEditNumDialog(context, object : ShopEditNumDialog.OnClick {
            override fun click(num: Int) {
                curR.num = num
                onAddCarAction(position, curR)
            }
        })
        editDialog.show()
        editDialog.setShowEditHint(curR.stock)
        editDialog.setShowEditText(curR.num.toString())
    }

    // region 业务请求
    /**
     * 获取购物车列表
     */
    private fun onLoadCarDataAction() {
        // Posts uid and token, then reads data.product_list from the response and parses it with
        // Gson into CarResp rows that replace the adapter data.
        val mapData: HashMap<String, String> = HashMap()
        mapData["uid"] = uId.toString()
        mapData["token"] = token
        onRequestAction(HttpUrls.CAR_LIST_URL, HttpUrls.getRequestBody(mapData), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val mJson = JSONObject(response)
                val productList = mJson.getJSONObject("data").getString("product_list")

                val itemBeans: List<CarResp>? = Gson().fromJson(productList, object : TypeToken<List<CarResp>>() {}.type)

                // Gson returns null when product_list holds JSON null; the empty list then makes
                // isShowEmptyLayout show the empty view.
                val carList = itemBeans ?: arrayListOf()
                mAdapter!!.setData(carList)

                // Totals are recomputed before the layout switch, so the bottom bar already shows
                // the right price when it becomes visible.
                isSelectAll()
                isShowEmptyLayout()
            }

            override fun onRequestFinish() {
                hideLoading()
                // Closes the loading dialog and both refresh-layout indicators after the request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * 增加购物车，修改购物车（增减数量）
     */
    fun onAddCarAction(position: Int, carItem: CarResp) {
        // Posts product_id, spec_id and the row's current num to the add endpoint; the same call
        // both adds an item and sets the count of an existing one.
        showLoading("")
        val mapData: HashMap<String, String> = HashMap()
        mapData["uid"] = uId.toString()
        mapData["token"] = token
        mapData["product_id"] = carItem.product_id.toString()
        mapData["spec_id"] = carItem.spec_id.toString()
        mapData["num"] = carItem.num.toString()
        onRequestAction(HttpUrls.CAR_ADD_URL, HttpUrls.getRequestBody(mapData), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // On success the sent count is stored in the row at position, that row is rebound
                // with the "update-num" payload, and the totals are recomputed.
                mAdapter!!.data[position].num = carItem.num
                mAdapter!!.notifyItemChanged(position, "update-num")

                isSelectAll()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * 删除购物车
     * car_id 购物车id
     * 多个id使用英文逗号隔开
     */
    fun onDeleteCarAction(position: Int, carId: String) {
        showLoading("")
        val mapData: HashMap<String, String> = HashMap()
        mapData["uid"] = uId.toString()
        mapData["token"] = token
        mapData["car_id"] = carId
        onRequestAction(HttpUrls.CAR_DEL_URL, HttpUrls.getRequestBody(mapData), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // A position of -1 marks a multi-id delete from the settlement button, so the
                // whole list is reloaded. Loading is shown again because the reload's own finish
                // callback hides it.
                if (position == -1) {
                    showLoading("")
                    onLoadCarDataAction()
                } else {
                    // A single delete removes just that row, then rechecks the empty view and the
                    // totals.
                    mAdapter!!.removeItem(position)
                    isShowEmptyLayout()
                    isSelectAll()
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }
    // endregion

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests, so callbacks that use views and mAdapter do not run after the
        // fragment is destroyed.
        onCancelRequest()
    }
}
