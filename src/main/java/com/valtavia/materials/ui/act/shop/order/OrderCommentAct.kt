/*
 * Collects a rating, a remark and optional photos for each product passed in through the launching
 * intent, then posts them together as one JSON array for the order. The product list from the
 * extras fills an OrderCommentAddAdapter, and child-view clicks change an item's commentType or
 * commentRemark in place. The add-image click stores the row in mSelectItem and mSelectPosition
 * before opening the photo picker. The picker result comes back through onActivityResult, which
 * uploads the chosen files one after another and adds each returned image id to that stored row.
 * Submitting first checks getCommentInfo, then asks for confirmation, sends the request and opens
 * the success screen.
 */
package com.valtavia.materials.ui.act.shop.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.adapter.shop.order.OrderCommentAddAdapter
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.ImgResp
import com.valtavia.materials.http.resp.OrderCommentItem
import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout
import com.valtavia.materials.utils.dialog.OrderCommentContentDialog
import com.valtavia.materials.utils.dialog.TipsDialog
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * Layout, setup hooks, loading dialogs, toasts and the request helpers used below come from
 * ProAct.
 */
class OrderCommentAct : ProAct(){

    /**
     * Position in imgList of the next image to upload; it is raised after each successful upload
     * and set back to 0 when the chain stops.
     */
    private  var mIndex = 0
    lateinit var mAdapter : OrderCommentAddAdapter
    /**
     * Row that picked or previewed photos belong to; upload results are added to it, so it must be
     * set before the picker result arrives.
     */
    var mSelectItem:OrderCommentItem? = null

    /**
     * Requested once when data is loaded and again before each photo pick.
     */
    private val permissionsGroups = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Only this code is matched in onActivityResult.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    /**
     * Adapter position of mSelectItem, used to refresh that one row after uploads; stays -1 until
     * a photo control is clicked.
     */
    var mSelectPosition:Int = -1
    /**
     * Replaced by each picker result and read by index during the upload chain.
     */
    var imgList:ArrayList<String> = java.util.ArrayList()

    override fun getLayoutId(): Int = R.layout.act_order_comment

    override fun init() {
        setTitle("评价")
        initOrderRecyclerView()
    }

    override fun initListener() {
        // Submission needs two steps: a completeness check, then a confirm dialog.
        findViewById<MediumTextView>(R.id.btn_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val commentInfo = getCommentInfo()
                HHLog.w("评论信息："+commentInfo)
                // An empty string means at least one row has no type or no remark, so nothing is
                // sent.
                if (commentInfo.isEmpty()){
                    TipsDialog(getContext(),null).apply {
                        show()
                        setTips("列表每个商品的评价类型和评价内容都不能为空，请填完后再提交")
                    }
                    return
                }
                // Only the tv_confirm button starts the request; any other click in the dialog
                // does nothing.
                TipsDialog(getContext(),object :TipsDialog.OnClick{
                    override fun click(v: View) {
                        if (v!!.id == R.id.tv_confirm){
                            onSubmitCommentAction()
                        }
                    }
                }).apply {
                    show()
                    setTips("提交后不可修改，请确认内容后提交")
                }
            }
        })
    }

    override fun initData() {
        // 获取权限信息
        getPermissions()
        // The list is GONE after initOrderRecyclerView; after 200 ms it is scrolled to the first
        // row and made visible.
        findViewById<RecyclerView>(R.id.recyclerView).postDelayed(object :Runnable{
            override fun run() {
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        },200)
    }
    //动态获取授权
    private fun getPermissions() {
        // The request uses code 9999 and only runs when the ProAct check reports the permissions
        // as missing.
        if (!hasLocationAndContactsPermissions(*permissionsGroups)) {
            EasyPermissions.requestPermissions(this, "请求文件读写权限", 9999, *permissionsGroups)
        }
    }

    private fun initOrderRecyclerView() {
        // Hidden until the delayed runnable in initData shows it.
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mAdapter = OrderCommentAddAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // The adapter gets a new list holding the intent's items.
        mAdapter.data = getProductList()
        mAdapter.setOnItemChildClickListener(object :BGAOnItemChildClickListener{
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // The item is changed in place, and the "update-item" payload refreshes only that
                // row.
                var item = mAdapter.data[position]
                if(childView!!.id == R.id.good_layout){
                    // Good, middle and bad map to 1, 2 and 3; getCommentInfo treats 0 as not
                    // chosen.
                    item.commentType = 1
                    mAdapter.notifyItemChanged(position,"update-item")
                }else if(childView!!.id == R.id.center_layout){
                    item.commentType = 2
                    mAdapter.notifyItemChanged(position,"update-item")
                }else if(childView!!.id == R.id.bad_layout){
                    item.commentType = 3
                    mAdapter.notifyItemChanged(position,"update-item")
                }else if(childView!!.id == R.id.edit_comment){
                    var dlg = OrderCommentContentDialog(getContext(),object : OrderCommentContentDialog.OnClick{
                        override fun click(msg: String) {
                            item.commentRemark = msg
                            mAdapter.notifyItemChanged(position,"update-item")
                        }
                    })
                    dlg.show()
                    // The dialog starts with the current remark, and its callback overwrites the
                    // remark with the returned text.
                    dlg.setShowEditText(item.commentRemark)
                }
            }
        })
        mAdapter.setOnChildItemClickListener(object :OrderCommentAddAdapter.IChildItemListener{
            override fun onAddImgClick(snplPhotos: BGASortableNinePhotoLayout, position: Int, item: OrderCommentItem) {
                mSelectItem = item
                mSelectPosition = position
                // Permissions are checked again here because the picker can open the camera.
                getPermissions()
                val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                // The limit is the free slots in the row's grid; for example, a maximum of 9 with
                // 3 photos allows 6 more.
                val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(context)
                        .cameraFileDir(takePhotoDir)
                        .maxChooseCount(snplPhotos.maxItemCount - snplPhotos.itemCount)
                        .selectedPhotos(null) // 当前已选中的图片路径集合
                        .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                        .build()
                startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
            }
            override fun onPreViewClick(snplPhotos: BGASortableNinePhotoLayout, position: Int, item: OrderCommentItem) {
                mSelectItem = item
                mSelectPosition = position
                val photoPickerPreviewIntent = BGAPhotoPreviewActivity.IntentBuilder(mContext)
                        .saveImgDir(null) // 保存图片的目录，如果传 null，则没有保存图片功能
                // One photo uses the single preview, several open the list at the clicked
                // position, and with none no photo is set.
                if (snplPhotos.itemCount == 1) {
                    photoPickerPreviewIntent.previewPhoto(snplPhotos.data.get(0))
                } else if (snplPhotos.itemCount > 1) {
                    photoPickerPreviewIntent.previewPhotos(snplPhotos.data).currentPosition(position)
                }
                startActivity(photoPickerPreviewIntent.build())
            }
        })
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            showLoading("", false, true)
            // The new selection replaces imgList, and uploading starts from its first path.
            imgList = BGAPhotoPickerActivity.getSelectedPhotos(data)
            onUploadImgAction(0)
        }
    }

    fun getOrderId():Int{
        // Returns 0 when there are no extras or no "orderId" key.
        val extras = this.intent.extras?:return 0
        return extras.getInt("orderId",0)
    }
    fun getProductList():ArrayList<OrderCommentItem>{
        val tmp = ArrayList<OrderCommentItem>()
        val extras = this.intent.extras?:return tmp
        // The cast is unchecked, so the elements are taken to be OrderCommentItem without
        // checking.
        val p = extras.getSerializable("pList")?:return tmp
        val list = p as ArrayList<OrderCommentItem>
        tmp.addAll(list)
        return tmp
    }
    /**
     * Builds one JSON object per adapter row and returns the array as text, or "" at the first row
     * without a remark or type. For example, with two rows where the second has commentType 0, the
     * result is "". An empty list gives "[]", which is not empty and so passes the submit check.
     */
    fun getCommentInfo():String{
        var isComplete = true
        var list = mAdapter.data
        var commentArray = JSONArray()
        for (item in list){
            val commentJson = JSONObject()
            commentJson.put("return_id",item.returnId)
            commentJson.put("product_id",item.pId)
            val commentRemark = item.commentRemark
            val commentType = item.commentType
            // The loop stops here, so rows after the first incomplete one are never checked.
            if (commentRemark.isEmpty() || commentType == 0){
                isComplete = false
                break
            }
            commentJson.put("content",commentRemark)
            // Image ids gathered through addImgItem during uploads are sent with the row.
            commentJson.put("imgarr",item.imgIds)
            commentJson.put("comment_type",commentType)
            commentJson.put("spec",item.spec)
            commentArray.put(commentJson)
        }
        if (!isComplete){
            return ""
        }
        return commentArray.toString()
    }

    /**
     * Uploads the picked images one at a time. Each request starts only after the previous one
     * returns code 200, and mIndex carries the position into the next call. When the index passes
     * the end of imgList, or a request fails, mIndex is reset to 0 so the next batch also starts
     * at the first image.
     */
    private fun onUploadImgAction(index:Int){
        if(index >= imgList.size){
            HHLog.w("传完了："+mIndex)
            mIndex = 0
            mAdapter.notifyItemChanged(mSelectPosition,"update-item")
            hideLoading()
            return
        }
        val imgPath = imgList[index]
        HHLog.w("上传图片："+index+">>>"+imgPath)
        onRequestUploadIMGAction(imgPath,"file",object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                // Only code 200 goes on to the next image; the new id is read from data.id.
                val jsonObject = JSONObject(response)
                val code = jsonObject.getInt("code")
                if (code == 200){
                    val jObject = jsonObject.getJSONObject("data")
                    val img_id = jObject.getInt("id")
                    val data = ImgResp()
                    data.setImg_id(img_id)
                    data.setImgPath(imgPath)
                    // The upload result is attached to the row saved when the picker was opened,
                    // not looked up by position.
                    mSelectItem!!.addImgItem(data)
                    // The next call uses mIndex, not the index argument, so mIndex must start at 0
                    // for each batch.
                    mIndex++
                    onUploadImgAction(mIndex)
                }
            }

            override fun onRequestError(msg: String) {
                // The chain stops at a failed image: the row shows the images uploaded so far,
                // and the next pick starts again at its first image.
                mIndex = 0
                mAdapter.notifyItemChanged(mSelectPosition,"update-item")
                hideLoading()
            }

            override fun onRequestFinish() {

            }
        })
    }
    /*****************底部回调*****************************************************************/
    //提交评价
    internal fun onSubmitCommentAction(){
        // arrinfo_android is rebuilt from the adapter at send time, so it matches what
        // getCommentInfo checked before the dialog.
        showLoading("")
        val hashMap = hashMapOf<String,String>()
        hashMap.put("uid",getUId().toString())
        hashMap.put("token",getToken())
        hashMap.put("order_id",getOrderId().toString())
        // type and hide_name are always sent with these fixed values.
        hashMap.put("type","1")
        hashMap.put("hide_name","0")
        hashMap.put("arrinfo_android",getCommentInfo())
        onRequestAction(HttpUrls.ORDER_COMMENT_ADD_URL,HttpUrls.getRequestBody(hashMap),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                showToast(msg)
                hideLoading()
                val bundle = Bundle()
                bundle.putInt("orderId",getOrderId())
                // The success screen gets the same order id, and finish removes this screen from
                // the back stack.
                onIntent(OrderCommentSuccssAct::class.java,bundle)
                finish()
            }
            override fun onRequestError(msg: String) {

            }
            override fun onRequestFinish() {
                // Loading is hidden here as well as in the success callback, so an error also
                // closes it.
                hideLoading()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pending requests started through ProAct are cancelled when the screen is destroyed.
        onCancelRequest()
    }

}
