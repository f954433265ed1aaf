/*
 * Shows the user's delivery addresses in a pull-to-refresh list loaded from the server, and lets
 * the user add, edit or delete one. If the launching intent carries any extras, the screen acts as
 * a picker: rows whose id matches the "id" extra are marked selected, editing is blocked, and
 * tapping a row returns that address to the caller. Adding and editing both open AddressSettingAct
 * with request code 8888. Deleting records the tapped position first, so the success callback can
 * remove that row before the list reloads.
 */
package com.valtavia.materials.ui.act.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.materials.R
import com.valtavia.materials.adapter.user.UserAddressAdapter
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.AddressResp
import com.valtavia.materials.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_user_address.*
import org.json.JSONObject

class AddressListAct : ProAct() {

    var mAdapter : UserAddressAdapter? = null
    /**
     * Position of the row whose deletion is pending. It stays -1 until a delete control is tapped
     * and is read only by the delete success callback.
     */
    var mDelPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.act_user_address
    }

    override fun init() {
        setTitle("收货地址")
        initRefreshView()
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserAddressAdapter(recyclerView)

        // Picker mode is decided once, here. Any extras at all switch the adapter into selection
        // display.
        if (getSelectAddressId() != -1)
            mAdapter!!.isChooseAddress(true)

        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                val item = mAdapter!!.data[position]
                if (childView.id == R.id.img_edit) {
                    // In picker mode the edit icon is ignored.
                    if (getSelectAddressId() != -1){ return }
                    val editBundle = Bundle()
                    editBundle.putSerializable("address",item)
                    onIntentForResult(AddressSettingAct::class.java,editBundle,8888)
                }else if (childView.id == R.id.del_layout){
                    mDelPosition = position
                    val dialog = TipsDialog(context,object : TipsDialog.OnClick{
                        override fun click(view: View) {
                            if (view.id == R.id.tv_confirm){
                                // The id comes from the item captured when the row was tapped.
                                // Another delete tap before confirming overwrites mDelPosition,
                                // but this closure keeps its own item.
                                deleteAddressAction(item.id)
                            }
                        }
                    })
                    dialog.show()
                    dialog.setTips("确定删除该地址吗？")
                }else if (childView.id == R.id.itemLayout){
                    if (getSelectAddressId() == -1){
                        return
                    }
                    // Return the chosen address to the caller
                    val bundle = intent.extras!!
                    bundle.putSerializable("address",item)
                    intent.putExtras(bundle)
                    setResult(8888,intent)
                    finish()
                }
            }
        })
    }

    override fun initListener() {
        btn_add.setOnClickListener {
            onIntentForResult(AddressSettingAct::class.java,null,8888)
        }
    }

    override fun initData() {
        onLoadAddressAction()
    }

    private fun initRefreshView(){
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            onLoadAddressAction()
        }
    }

    private fun getSelectAddressId() : Int{
        // Only a missing extras bundle gives -1. Extras without "id" give 0, which still counts as
        // picker mode and matches only an address whose id is 0.
        val bundle = intent.extras?:return -1
        return bundle.getInt("id",0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 9999 for request 8888 triggers a reload. Any other result leaves the
        // list as it is.
        if (requestCode == 8888 && resultCode == 9999) {
            onLoadAddressAction()
        }
    }

    private fun onLoadAddressAction(){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        onRequestAction(HttpUrls.ADDRESS_LIST_URL,HttpUrls.getRequestBody(map),object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val resp = JSONObject(response)
                // "data" is read as a string and parsed by Gson. The TypeToken supplies the full
                // List<AddressResp> type, which is erased at runtime.
                val jsonStr = resp.getString("data")
                val type =object :TypeToken<List<AddressResp>>(){
                }.type
                var list : List<AddressResp>? = Gson().fromJson<List<AddressResp>>(jsonStr,
                        type)
                // A null parse result is treated as an empty list, so the empty-state view shows
                // instead of a crash.
                if (null == list){
                    list = ArrayList()
                }

                if (list.size == 0){
                    address_empty_layout.visibility = View.VISIBLE
                }else{
                    address_empty_layout.visibility = View.GONE
                }

                // Every flag is cleared first and then set on matching ids, so stale selection
                // from earlier data cannot survive a refresh.
                if (getSelectAddressId() != -1)
                    for (item in list){
                        item.isSelect = false
                        if (item.id == getSelectAddressId())
                            item.isSelect = true
                    }
                mAdapter!!.setData(list)
            }

            override fun onRequestFinish() {
                hideLoading()
                // The refresh indicator is stopped in the finish callback rather than in the
                // success branch.
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    private fun deleteAddressAction(addressId : Int){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["address_id"] = addressId.toString()
        onRequestAction(HttpUrls.ADDRESS_DEL_URL,HttpUrls.getRequestBody(map),object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The row is removed at once. The following reload then replaces the whole adapter
                // data with the server's list.
                mAdapter!!.removeItem(mDelPosition)
                onLoadAddressAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled when the activity is destroyed.
        onCancelRequest()
    }

}
