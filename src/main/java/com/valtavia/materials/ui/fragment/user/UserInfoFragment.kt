/*
 * Shows the user's avatar, nickname and sex from mUserInfo and sends each edit to the server as it
 * happens. Tapping the avatar row opens the photo picker for one image. The chosen file is
 * uploaded, and the returned id is then saved as head_img. The nickname and sex rows open dialogs
 * whose value goes straight to onEditAction. onEditAction posts a single key and updates the
 * matching label only after the server accepts it.
 */
package com.valtavia.materials.ui.fragment.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.base.BaseSDPath
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.utils.bga.BGAPhotoPickerActivity
import com.valtavia.materials.utils.dialog.UserNickNameDialog
import com.valtavia.materials.utils.dialog.UserSexDialog
import org.json.JSONObject
import java.io.File

/**
 * 我的-个人信息: avatar, nickname and sex, each saved with USER_INFO_EDIT_URL as soon as it is changed.
 * The member tab reloads the user info when this screen returns (request code 8888).
 */
class UserInfoFragment(userInfo: UserInfoResp) : ProFragment() {

    /**
     * Only username is written back after an edit; sex and head_img change on screen but not in
     * this object.
     */
    var mUserInfo: UserInfoResp = userInfo

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_info
    }

    override fun initView() {
        setToolBarVisible(true)
        setTitle("个人信息")
        ImageUtil.getInstance().loadCircleImage(context, requireView().findViewById(R.id.img_header),
            mUserInfo.head_img, R.mipmap.pic_member_header_defult)
        requireView().findViewById<TextView>(R.id.text_nickname).text = mUserInfo.username
        requireView().findViewById<TextView>(R.id.text_sex).text = mUserInfo.sex
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.avatar_layout).setOnClickListener {
            // One photo at most; 9999 is the request code that onActivityResult matches.
            startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(context)
                .cameraFileDir(File(BaseSDPath.BASE_ALBUM_IMG_PATH))
                .maxChooseCount(1)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build(), 9999)
        }
        requireView().findViewById<View>(R.id.nickname_layout).setOnClickListener {
            // The dialog's value is sent under the key "username".
            val dialog = UserNickNameDialog(context, UserNickNameDialog.OnClick { onEditAction("username", it) })
            dialog.show()
            dialog.setShowTitle("修改昵称")
            // The dialog is prefilled with the current nickname.
            dialog.setShowEditText(mUserInfo.username)
        }
        requireView().findViewById<View>(R.id.sex_layout).setOnClickListener {
            // The chosen value is sent under the key "sex" and, once accepted, shown as is.
            UserSexDialog(context, UserSexDialog.OnClick { onEditAction("sex", it) }).show()
        }
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker (null data) or any other request code is ignored.
        if (data == null || requestCode != 9999) return
        val photos = BGAPhotoPickerActivity.getSelectedPhotos(data)
        if (photos.isEmpty()) return
        // The upload's onRequestFinish leaves this shown; on success onEditAction follows, and its
        // finish hides it.
        showLoading("", false, false)
        onRequestUploadFileAction(photos[0], "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val id = JSONObject(response).getJSONObject("data").getString("id")
                // The local file is shown as the avatar as soon as the upload succeeds, before the
                // edit request is answered.
                ImageUtil.getInstance().loadCircleImage(context, requireView().findViewById<ImageView>(R.id.img_header),
                    photos[0], R.mipmap.pic_member_header_defult)
                // The server receives the uploaded file's id, not the local path.
                onEditAction("head_img", id)
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Sends one changed field; the screen shows the new value once the server accepts it.
     */
    private fun onEditAction(key: String, value: String) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        // One field per request. For example, {uid, token, sex: value}.
        map[key] = value
        onRequestAction(HttpUrls.USER_INFO_EDIT_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // head_img has no branch because the avatar was already redrawn after the upload.
                if (key == "username") {
                    mUserInfo.username = value
                    requireView().findViewById<TextView>(R.id.text_nickname).text = value
                } else if (key == "sex") {
                    requireView().findViewById<TextView>(R.id.text_sex).text = value
                }
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
