/*
 * Collects extra registration details for a new user and submits them to the register endpoint.
 * Values passed through the secondary constructor are read back in onCreate into the m-fields.
 * initListener wires the screen, where two options switch mRegisterType between 1 (invite code)
 * and 2 (shop name, address, name and one picked image). Pressing complete on option 2 first
 * uploads the image, stores the returned id in mImgId, and only then calls onRegisterAction;
 * option 1 calls onRegisterAction directly. The register response is parsed into a UserInfoResp
 * and handed to the hosting UserLoginAct.
 */
package com.valtavia.materials.ui.fragment.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.google.gson.Gson
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.user.UserLoginAct

import java.io.File

import org.json.JSONObject

class UserInformationFragment() :
    ProFragment() {

    /**
     * Puts the values into the arguments Bundle rather than into fields, so they come back when
     * the system recreates the fragment through the no-argument constructor; onCreate reads them
     * back under the same keys.
     */
    constructor(phone: String, type: Int, openId: String, nickName: String, registerId: Int) : this() {
        arguments = Bundle().apply {
            putString("phone", phone); putInt("type", type); putString("openId", openId)
            putString("nickName", nickName); putInt("registerId", registerId)
        }
    }

    /**
     * Chooses which openid parameter onRegisterAction sends: 0 sends none and no nickname, 1 sends
     * wx_openid, 2 sends qq_openid, and any other value sends wb_openid.
     */
    var mType: Int = 0
    var mOpenId: String = ""
    var mNickName: String = ""
    /**
     * -1 counts as no earlier registration. Any other value blocks the invite-code option and is
     * sent as id in an option 2 request.
     */
    var mRegisterId: Int = 0
    var mPhone: String = ""
    /**
     * 1 is the invite-code option and 2, the default, is the shop-details option. Only
     * showInviteLayout and showContentLayout change it; it is read when complete is pressed and
     * again when the request params are built.
     */
    var mRegisterType: Int = 2
    /**
     * Local path of the picked image. Empty means no image, and onUploadImgAction then refuses to
     * submit.
     */
    var mImgPath: String = ""
    /**
     * Server id of the uploaded image, set from the upload response just before onRegisterAction
     * sends it as business.
     */
    var mImgId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the keys written by the secondary constructor; the !! calls require the
        // fragment to have been created with those arguments.
        mType = arguments!!.getInt("type")
        mOpenId = arguments!!.getString("openId")!!
        mNickName = arguments!!.getString("nickName")!!
        mPhone = arguments!!.getString("phone")!!
        mRegisterId = arguments!!.getInt("registerId")
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_information
    }

    override fun initView() {
        setToolBarVisible(true)
        setToolBarColor(Color.parseColor("#ffffff"))
        setTitle("完善资料")
        setBackBtnVisible(false)
    }

    override fun initData() {

    }

    override fun initListener() {
        // Switching to the invite option is refused when mRegisterId is not -1, so a user with an
        // earlier registration stays on the details option.
        view!!.findViewById<RelativeLayout>(R.id.invite_layout).setOnClickListener {
            if (mRegisterId != -1){
                showToast("你已注册过店铺，请重新填写资料提交审核")
                return@setOnClickListener
            }
            showInviteLayout()
        }
        view!!.findViewById<RelativeLayout>(R.id.msg_content_layout).setOnClickListener {
            showContentLayout()
        }
        view!!.findViewById<RegularTextView>(R.id.tv_upload).setOnClickListener {
            // Request code 9999 is matched in onActivityResult. The picker allows a single photo,
            // so at most one path comes back.
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            // 自己定义的拍照图片保存路径
            val photoPickerIntent: Intent = BGAPhotoPickerActivity.IntentBuilder(context)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(1)
                .selectedPhotos(null)
                .pauseOnScroll(false)       // 滚动列表时是否暂停加载图片
                .build()
            startActivityForResult(photoPickerIntent, 9999)
        }
        // Clearing mImgPath makes onUploadImgAction refuse to submit until a new image is picked.
        view!!.findViewById<ImageView>(R.id.iv_del_img).setOnClickListener {
            mImgPath = ""
            view!!.findViewById<RegularTextView>(R.id.tv_upload).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.img_layout).visibility =  View.GONE
        }
        // Opens a preview of the image currently held in mImgPath.
        view!!.findViewById<ImageView>(R.id.iv_img).setOnClickListener {
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val photoPreviewIntent: BGAPhotoPreviewActivity.IntentBuilder = BGAPhotoPreviewActivity.IntentBuilder(context)
                .saveImgDir(takePhotoDir) // 保存图片的目录

            photoPreviewIntent.previewPhoto(mImgPath) // 当前预览的图片路径

            startActivity(photoPreviewIntent.build())
        }
        // Option 1 checks the invite code, shows loading and registers here. Option 2 validates
        // and uploads in onUploadImgAction, which shows loading itself.
        view!!.findViewById<MediumTextView>(R.id.btn_complete).setOnClickListener {
            if (mRegisterType == 1){
                if (getInviteCodeText().isEmpty()){
                    showToast("请输入邀请码"); return@setOnClickListener
                }
                showLoading("", false, false)
                onRegisterAction()
            }else{
                onUploadImgAction()
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Every field getter trims its text, so input made only of spaces counts as empty in the
     * checks.
     */
    private fun getInviteCodeText(): String {
        return view!!.findViewById<RegularEditView>(R.id.edit_invite).text.toString().trim()
    }
    private fun getShopNameText(): String {
        return view!!.findViewById<RegularEditView>(R.id.edit_shop_title).text.toString().trim()
    }
    private fun getAddressText(): String {
        return view!!.findViewById<RegularEditView>(R.id.edit_address).text.toString().trim()
    }
    private fun getNickNameText(): String {
        return view!!.findViewById<RegularEditView>(R.id.edit_name).text.toString().trim()
    }

    /**
     * This method and showContentLayout set mRegisterType and toggle the same views in opposite
     * ways. That keeps the highlighted option in step with the reg_type value that is sent.
     */
    private fun showInviteLayout(){
        mRegisterType = 1
        view!!.findViewById<RelativeLayout>(R.id.invite_layout).setBackgroundResource(R.drawable.base_frame_theme)
        view!!.findViewById<RegularEditView>(R.id.edit_invite).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_invite_status).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.msg_content_layout).setBackgroundResource(R.drawable.base_frame_gray)
        view!!.findViewById<LinearLayout>(R.id.msg_layout).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.iv_content_status).visibility = View.GONE
    }

    private fun showContentLayout(){
        mRegisterType = 2
        view!!.findViewById<RelativeLayout>(R.id.invite_layout).setBackgroundResource(R.drawable.base_frame_gray)
        view!!.findViewById<RegularEditView>(R.id.edit_invite).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.iv_invite_status).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.msg_content_layout).setBackgroundResource(R.drawable.base_frame_theme)
        view!!.findViewById<LinearLayout>(R.id.msg_layout).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_content_status).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        // Each returned path overwrites mImgPath, so with several results the last one wins; with
        // maxChooseCount(1) there is only one.
        if (requestCode == 9999){
            val photoList: List<String> = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (photoList.size > 0){
                view!!.findViewById<RelativeLayout>(R.id.img_layout).visibility = View.VISIBLE
                view!!.findViewById<RegularTextView>(R.id.tv_upload).visibility = View.INVISIBLE
                for (path in photoList){
                    mImgPath = path
                    ImageUtil.getInstance().loadImage(context, view!!.findViewById(R.id.iv_img), mImgPath)
                }
            }
        }
    }

    /**
     * Checks run in the order shop name, address, name, image. The first failure shows its toast
     * and stops before any request is made.
     */
    private fun onUploadImgAction(){
        if (getShopNameText().isEmpty()){
            showToast("请输入您的店名"); return
        }
        if (getAddressText().isEmpty()){
            showToast("请输入您的店铺地址"); return
        }
        if (getNickNameText().isEmpty()){
            showToast("请输入您的姓名"); return
        }
        if (mImgPath.isEmpty()){
            showToast("请上传资料或朋友圈截图"); return
        }
        showLoading("", false, false)
        onRequestUploadFileAction(mImgPath, "file", object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                // Only code 200 goes on to registration, with the id read from data. Any other
                // code still reaches onRequestFinish, which calls hideLoading.
                if (json.getInt("code") == 200){
                    mImgId = json.getJSONObject("data").getString("id")
                    onRegisterAction()
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }

        })
    }

    private fun onRegisterAction(){
        // For example, option 2 with mRegisterId 7 and mType 1 sends mobile, reg_type=2,
        // phone_unique, store_name, store_address, name, business, id=7, nickname and wx_openid.
        // Option 1 sends only mobile, reg_type=1, phone_unique and invit_code.
        val params: HashMap<String, String> = HashMap()
        params["mobile"] = mPhone
        params["reg_type"] = mRegisterType.toString()
        params["phone_unique"] = getDeviceId()
        if (mRegisterType == 1){
            params["invit_code"] = getInviteCodeText()
        }else{
            params["store_name"] = getShopNameText()
            params["store_address"] = getAddressText()
            params["name"] = getNickNameText()
            params["business"] = mImgId
            if (mRegisterId != -1)
                params["id"] = mRegisterId.toString()
            if (mType != 0){
                params["nickname"] = mNickName
                if (mType == 1) {
                    params["wx_openid"] = mOpenId
                }else if (mType == 2){
                    params["qq_openid"] = mOpenId
                }else {
                    params["wb_openid"] = mOpenId
                }
            }
        }
        // The response msg is shown as a toast and its data field is parsed as UserInfoResp. The
        // cast requires this fragment to be hosted by UserLoginAct.
        onRequestAction(HttpUrls.REGISTER_URL, HttpUrls.getRequestBody(params), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                showToast(json.getString("msg"))
                val data = Gson().fromJson(json.getString("data"), UserInfoResp::class.java)
                val context = context as UserLoginAct
                // The invite option logs in at once, while the details option replaces this screen
                // with RegisterSuccessFragment carrying the same data.
                if (mRegisterType == 1)
                    context.onLoginSuccess(data)
                else
                    context.onReplaceContainerFragement(RegisterSuccessFragment(data))
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }

        })
    }

    /**
     * Cancels requests started from this fragment, whose callbacks use view and context.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

}
