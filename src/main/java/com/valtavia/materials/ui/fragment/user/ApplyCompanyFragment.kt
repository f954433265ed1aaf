/*
 * Runs the form for applying to become a company, which needs a company name and a business
 * licence image. Tapping the licence image checks camera and storage permissions, requesting them
 * through EasyPermissions if needed, then opens a photo dialog. The dialog launches the photo
 * picker with request code 9999. The chosen image is previewed and uploaded at once, and the id
 * returned by the server is kept in mLicenseId. Submit is accepted only after that upload has set
 * the id, and it sends the id together with the name.
 */
package com.valtavia.materials.ui.fragment.user

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.ui.act.user.ApplyCompanyResultAct
import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity

import java.io.File

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

class ApplyCompanyFragment : ProFragment(), PhotoDialog.OnClick {
    /**
     * Set only by an upload reply with code 200; -1 means no licence has been uploaded yet, and
     * submit refuses to run while it stays -1.
     */
    private var mLicenseId = -1
    var mPhotoDialog: PhotoDialog? = null
    /**
     * All three permissions are checked together before the photo dialog opens, and they are
     * requested together if any are missing.
     */
    private val permissionsGroup = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun initData() {

    }

    override fun initView() {
        setTitle("申请成为公司")

    }

    override fun initListener() {
        requireView().findViewById<BGAImageView>(R.id.img_license).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // If the check fails, the request goes out with code 8888, and the answer comes
                // back through onPermissionsGranted or onPermissionsDenied below.
                if(hasLocationAndContactsPermissions(*permissionsGroup)){
                    // 已经申请过权限，做想做的事
                    showChoosePhotoDialog()
                }else{
                    // 没有申请过权限，现在去申请
                    EasyPermissions.requestPermissions(this@ApplyCompanyFragment,"请求打开相机和相册权限",8888,*permissionsGroup)
                }
            }
        } )

        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The name is checked before the licence, so with both missing only the name
                // message is shown.
                if(getCompanyTitle().isEmpty()){
                    showToast("请输入公司名称")
                    return
                }

                if(mLicenseId== -1){
                    showToast("请选择营业执照")
                    return
                }


                onSubmitAction()
            }
        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_apply_company
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        showToast("拒绝权限将无法打开相机和选择照片")

    }

    /**
     * Opens the dialog for any granted request code; 8888 is the only request this fragment makes.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // 已经申请过权限，做想做的事
        showChoosePhotoDialog()
    }

    private fun getCompanyTitle():String{
        return requireView().findViewById<MediumEditView>(R.id.edit_company_title).text.toString().trim()
    }

    /**
     * The dialog is built on first use with this fragment as its click handler, then reused on
     * later taps.
     */
    private fun showChoosePhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog =
                PhotoDialog(
                    context,
                    this
                )
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no Intent is dropped, so mLicenseId keeps whatever value it had.
        if (data == null) return
        if (requestCode == 9999) {
            // 获取相册图片
            val imagePaths =
                BGAPhotoPickerActivity.getSelectedPhotos(data)
            // Only the first path is used, which matches the picker's limit of one photo. The
            // preview loads before the upload, so a failed upload still shows the image while
            // mLicenseId stays unchanged.
            if (imagePaths.size > 0) {
                val imgPath = imagePaths[0]
                ImageUtil.getInstance().loadImage(
                    activity!!,
                    requireView().findViewById(R.id.img_license), imgPath
                )
                onUploadImgAction(imgPath)

            }
        }
    }



    private fun onUploadImgAction(imgPath:String){
        showLoading("",false,false)
        onRequestUploadFileAction(imgPath, "file",object :IRequestCallback{
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // The licence id is stored only when the reply's code is 200; any other code just
                // shows the message.
                val obj = JSONObject(response)
                val code = obj.getInt("code")
                if(code == 200){
                    val data = obj.optJSONObject("data")
                    mLicenseId = data.optInt("id")
                }
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    private fun onSubmitAction(){
        showLoading("")
        val params = HashMap<String,String>()
        params["uid"] = uId.toString()
        params["token"] = token
        // The licence id from the upload is sent under the key "icon".
        params["icon"] = mLicenseId.toString()
        params["name"] = getCompanyTitle()

        onRequestAction(HttpUrls.USER_COMPANY_APPLY_URL, HttpUrls.getRequestBody(params),object :IRequestCallback{
            // Unlike the upload, this success path does not read a code from the reply. After 500
            // ms it opens the result screen and finishes the host activity, which must be a
            // ProAct.
            override fun onRequestSuccess(msg: String?, response: String?) {
               showToast(msg)
                Handler().postDelayed({
                    onIntent(ApplyCompanyResultAct::class.java)
                    (context as ProAct).finish()
                },500)

            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }


    /**
     * Both options dismiss the dialog and launch the picker with request code 9999, one photo at
     * most, and the same camera directory. Only the camera option sets takePhotoAction(true).
     */
    override fun click(v: View?) {
        when (v!!.id) {
            R.id.text_camera -> {  // 拍照
                mPhotoDialog!!.dismiss()
                val takePhotoDir =
                    File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                startActivityForResult(
                    BGAPhotoPickerActivity.IntentBuilder(context)
                        .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                        .maxChooseCount(1) // 图片选择张数的最大值
                        .selectedPhotos(null) // 当前已选中的图片路径集合
                        .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                        .takePhotoAction(true)
                        .build(),
                    9999
                )
            }
            R.id.text_photo -> {  // 打开相册
                mPhotoDialog!!.dismiss()
                val takePhotoDir =
                    File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                startActivityForResult(
                    BGAPhotoPickerActivity.IntentBuilder(context)
                        .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                        .maxChooseCount(1) // 图片选择张数的最大值
                        .selectedPhotos(null) // 当前已选中的图片路径集合
                        .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                        .build(),
                    9999
                )
            }

        }
    }



}
