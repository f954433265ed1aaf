/*
 * Shows the invitation code from the launching intent and lets the user copy it or share an invite
 * link to one of two share scenes. It also renders a QR code that carries the user's profile.
 * initData reads the serialized UserInfoResp extra, fills text_code, and builds a JSON payload of
 * uid, head image, code and nickname for createQrCode. The bitmap is encoded on a background
 * thread into mQrBitmap and handed back through mHandler, which sets it on img_qrcode. The copy
 * button and both shares read the code from text_code, so they use whatever initData put there.
 */
package com.valtavia.materials.ui.act.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.utils.share.Share
import com.valtavia.materials.utils.share.ShareContent
import kotlinx.android.synthetic.main.act_user_invitation_code.*
import org.json.JSONObject

class UserInvitationCodeAct : ProAct(){

    /**
     * Written by the encoder thread and read by mHandler after message 10001; null means no bitmap
     * was produced.
     */
    private var mQrBitmap: Bitmap?=null

    private val mHandler = object : Handler(){
        override fun handleMessage(msg: Message) {
            // Only the code sent by createQrCode is handled, and other messages are ignored.
            if (msg.what == 10001){
                if (mQrBitmap != null) {
                    img_qrcode.setImageBitmap(mQrBitmap);
                }else{
                    showToast("生成二维码失败")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_invitation_code
    }

    override fun init() {
        setTitle("我的邀请码")
        setToolBarColor(Color.parseColor("#FFFFFF"))

    }

    override fun initListener() {
        btn_copy_code.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val service = getSystemService(Context.CLIPBOARD_SERVICE)
                val clipData =
                    ClipData.newPlainText("Label", text_code.text.toString())

                (service as ClipboardManager).setPrimaryClip(clipData)
                showToast("邀请码已复制到粘贴板")
            }
        })

        share_wx_layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onShareAction(1)
            }
        })

        share_wx_circle_layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onShareAction(2)
            }
        })
    }

    override fun initData() {
        var userInfo = getUserInfo()
        if (userInfo != null) {
            text_code.text = userInfo.invit_code

            var json = JSONObject()
            json.put("uid",userInfo.uid)
            json.put("head_icon",userInfo.head_img)
            json.put("invit_code",userInfo.invit_code)

            var nickName = userInfo.username
            // When the username is null or empty, the masked mobile number is used as the
            // nickname.
            if (nickName == null || nickName?.length == 0){
                nickName = PhoneNumberFormat(userInfo.mobile)
            }
            json.put("nickname", nickName)

            createQrCode(json.toString())
        }
    }

    private fun getUserInfo(): UserInfoResp? {
       val extras = intent.extras
        if (extras != null) {
           // The launching intent must carry a UserInfoResp under "userInfo"; without it, initData
           // fills nothing and builds no QR code.
           val obj = extras.getSerializable("userInfo")
           if (obj != null) {
               return obj as UserInfoResp
           }
       }
       return null
    }

    private fun createQrCode(qrCode: String) {
        // Decoding the logo and encoding the QR code run off the calling thread, and the view
        // update waits for the handler message.
        Thread(Runnable {
            val logoBitmap = BitmapFactory.decodeResource(resources, R.mipmap.pic_user_qrscan_icon)
            mQrBitmap = QRCodeEncoder.syncEncodeQRCode(
                qrCode,
                BGAQRCodeUtil.dp2px(this, 145f),
                Color.parseColor("#000000"),
                logoBitmap
            )
            val msg = Message()
            msg.what = 10001
            mHandler.sendMessage(msg)
        }).start()
    }

    /**
     * Masks the middle four digits, for example "13812345678" becomes "138****5678". Inputs of 10
     * or fewer characters return "", and anything past the 11th character is dropped.
     */
    fun PhoneNumberFormat(phoneNumber: String): String {
        var content = ""
        if (phoneNumber.length > 10) {
            val buffer = StringBuffer()
            buffer.append(phoneNumber.substring(0, 3))
            val hideString = phoneNumber.substring(3, 7)
            buffer.append(hideString.replace(hideString, "****"))
            buffer.append(phoneNumber.substring(7, 11))
            content = buffer.toString()
        }
        return content
    }

    private fun onShareAction(scene: Int){
        val mShareContent = ShareContent()
        mShareContent.setTitle("邀请好友领福利")
        mShareContent.setContent("")
        // The share link is SHARE_URL with the displayed code appended directly.
        mShareContent.setUrl(HttpUrls.SHARE_URL + text_code.text.toString())
        mShareContent.setPicUrl("")
        mShareContent.setType(1)

        // scene is passed through as given: 1 from share_wx_layout and 2 from
        // share_wx_circle_layout.
        Share.shareAction(getContext(),mShareContent,scene)
    }
}
