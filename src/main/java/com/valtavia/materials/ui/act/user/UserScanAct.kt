/*
 * Scans QR codes with the camera view and lets the user bind to the inviter named in the code.
 * Each decoded text is checked for four key names. If it passes, it is parsed as JSON and shown in
 * a bind dialog with the inviter's avatar and nickname. Confirming the dialog posts the bind
 * request. Recognition stops on every result and restarts only from the error dialog or the
 * already-bound dialog. Camera start, stop and release follow the activity's onStart, onStop and
 * onDestroy, and the flashlight state lives only in the isOpenFlashlight flag.
 */
package com.valtavia.materials.ui.act.user

import android.graphics.Color
import android.os.Handler
import android.view.View

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.log.HHLog
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.utils.dialog.TipsDialog
import com.valtavia.materials.utils.dialog.TipsDialog2
import com.valtavia.materials.utils.dialog.UserBindDialog

import kotlinx.android.synthetic.main.act_user_scan.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Description     : 扫码注册绑定
 */
class UserScanAct : ProAct(), QRCodeView.Delegate {

    //闪光灯是否开启
    var isOpenFlashlight: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.act_user_scan
    }

    override fun init() {
        setTitle("扫一扫", Color.parseColor("#FFFFFF"))
        setToolBarColor(Color.parseColor("#333333"))
        setBackBtnDrawable(R.mipmap.pic_back_white)

        //默认关闭闪光灯
        isOpenFlashlight = false
        // The light is turned off here so that the hardware matches the false flag, because the
        // toggle reads only the flag and never the light itself.
        zXingView.closeFlashlight()
    }

    override fun initListener() {

        zXingView.setDelegate(this)

        flashlight_layout.setOnClickListener {
            if (isOpenFlashlight) {
                zXingView.closeFlashlight()
            } else {
                zXingView.openFlashlight()
            }
            // The flag is flipped after the call, so it records the state just set: with the flag
            // false, a tap calls openFlashlight and leaves the flag true.
            isOpenFlashlight = !isOpenFlashlight
        }

        text_visit_code.setOnClickListener {
            onIntent(UserBindAct::class.java)
        }
    }

    override fun initData() {}

    override fun onScanQRCodeSuccess(result: String) {
        // Recognition is halted so the same code is not reported again while a dialog is open.
        zXingView.stopSpot()
        HHLog.e("扫描结果，result：" + result)
        // Only checks that the four key names appear somewhere in the text.
        if (isVerifyQrCode(result)) {
            showSacnResultDialog(result)
        } else {
            showScanErrorDialog()
        }
    }

    /**
     * 显示扫码成功弹框
     */
    private fun showSacnResultDialog(result: String) {
        // From the scan callback this is always true, because a verified text contains the key
        // names.
        if (result.isNotEmpty()) {
            // A text that holds the key names but is no JSON object gets the scan error dialog.
            val obj = try { JSONObject(result) } catch (e: JSONException) { showScanErrorDialog(); return }
            // optString gives an empty string for a missing key, so the bind request can go out
            // with empty code or uid values.
            val invitCode = obj.optString("invit_code")
            val invitUid = obj.optString("uid")

            val dialog = UserBindDialog(getContext())
            dialog.setOnClickListener(object : UserBindDialog.OnClick {
                override fun click(view: View?) {
                    onBindCodeAction(invitCode, invitUid)
                }
            })
            dialog.show()
            //头像
            val headIcon = obj.optString("head_icon")
            dialog.setHeaderUrl(headIcon)
            //用户名字
            val nickname = obj.optString("nickname")
            dialog.setNickName(nickname)
        }
    }

    /**
     * 显示扫码异常弹框
     */
    private fun showScanErrorDialog() {
        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                // The cancel button reuses the manual invite-code button's click listener, which
                // opens UserBindAct. Any other button in the dialog restarts recognition.
                if (view!!.id == R.id.tv_cancel) {
                    text_visit_code.callOnClick()//手输邀请码
                } else {
                    zXingView.startSpot()//重新扫码
                }
            }
        })
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        dialog.setTipsTitle("扫码失败")
        dialog.setTips("可重新扫、或手动输入邀请码")
        dialog.setCancelText("手输邀请码")
        dialog.setConfirmText("重新扫码")
    }

    /**
     * 显示已绑定弹框
     */
    internal fun showBindedDialog(msg: String) {
        val dialog = TipsDialog2(getContext(), object : TipsDialog2.OnClick {
            override fun click(view: View?) {
                zXingView.startSpot()//重新扫码
            }
        })
        dialog.show()
        dialog.setTips(msg)
    }

    /**
     * 检测相关二维码数据格式
     */
    private fun isVerifyQrCode(result: String): Boolean {
        // The checks are plain substring tests, so a text such as "uid head_icon nickname
        // invit_code" passes here and then fails the JSON parse in showSacnResultDialog.
        if (result.contains("uid")
                && result.contains("head_icon")
                && result.contains("nickname")
                && result.contains("invit_code")) {
            return true
        } else {
            return false
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        showToast("相机打开出错！")
        // The toast stays visible for 500 ms before the screen closes.
        Handler().postDelayed({
            finish()
        }, 500)
    }

    override fun onStart() {
        super.onStart()
        // 打开后置摄像头开始预览，但是并未开始识别
        zXingView.startCamera()
        // This runs on every start, so returning from UserBindAct or another screen resumes
        // recognition without further action.
        zXingView.startSpotAndShowRect()
    }

    override fun onStop() {
        // The camera is released before super.onStop, and onStart opens it again.
        zXingView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zXingView.onDestroy()
        super.onDestroy()
    }

    /**
     * 绑定二维码
     */
    private fun onBindCodeAction(invitCode: String, visitUid: String) {
        // The loading view is removed in onFinish.
        showLoading("")

        val map = HashMap<String, String>()
        // The logged-in user's uid and token are sent together with the inviter's code, and the
        // inviter's uid is sent as visit_uid.
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("invit_code", invitCode)
        map.put("visit_uid", visitUid)

        OkGo.post<String>(HttpUrls.USER_INVIT_BIND_CODE_URL)
                .tag(this)
                .upRequestBody(HttpUrls.getRequestBody(map))
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        val obj = JSONObject(response.body())
                        val code = obj.optInt("code")
                        val msg = obj.optString("msg")
                        // Code 201 shows the server message in a dialog whose button resumes
                        // scanning. Any other code, for example 200, shows the message as a toast
                        // and closes the screen after 1000 ms.
                        if (code == 201) {
                            //201:已绑定
                            showBindedDialog(msg)
                        } else {
                            showToast(msg)
                            Handler().postDelayed({
                                finish()
                            }, 1000)

                        }
                    }

                    override fun onFinish() {
                        hideLoading()
                    }

                    override fun onError(response: Response<String>) {
                    }
                })
    }

}
