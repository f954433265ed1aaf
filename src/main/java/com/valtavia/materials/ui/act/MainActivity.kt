/*
 * Splash screen that loads a remote image, may show a service-agreement dialog, then counts down
 * with a TimingThread before opening HomeTabAct. Each onLoading callback lowers mEndTime, and the
 * callback that finds it at 1 or less opens the home tab and finishes this screen. mEndTime is
 * shared by the countdown, the image callback and the back-key handler, which sets it to 0.
 */
package com.valtavia.materials.ui.act

import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.callback.IRequestCallback
import com.valtavia.materials.config.Configs
import com.valtavia.materials.http.HttpUrls
import com.valtavia.materials.ui.act.tab.HomeTabAct
import com.valtavia.materials.utils.dialog.AgreementDialog
import org.json.JSONObject

/**
 * Describe: 欢迎页面
 */
class MainActivity : ProAct(), TimingThread.ITimingThreadListener {

    private var timingThread: TimingThread? = null
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private var exitTime: Long = 0
    /**
     * Countdown value; starting at 2 means the second onLoading call navigates.
     */
    private var mEndTime = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initListener() {

    }

    override fun init() {
        hideToolbar()
    }

    override fun initData() {
        onLoadImgAction()
        // When this returns true, the countdown starts only from the dialog click, and either
        // button starts it and stores the choice under isAgreement; otherwise it starts at once
        // below.
        if (!this.isShowServiceAgreementDialog(object : AgreementDialog.OnClick {
                override fun click(v: View?) {
                    //开始倒计时
                    onStartLoading()
                    if (v!!.id == R.id.tv_cancel) {
                        //不同意
                        SPUtils.put(Configs.BaseKey.isAgreement, false)
                        showToast("不同意用户协议和隐私政策规定的相关条例，部分功能将无法正常使用，如需使用，建议退出后再试")
                    } else if (v.id == R.id.tv_agree) {
                        //同意
                        SPUtils.put(Configs.BaseKey.isAgreement, true)
                    }
                }
            })) return
        //开始倒计时
        onStartLoading()
    }

    private fun onStartLoading() {
        // Created and configured once; later calls only restart it.
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        timingThread!!.startThread()
    }

    private fun onLoadImgAction() {
        onRequestAction(HttpUrls.LOADING_IMG_URL, HttpUrls.getRequestBody(null), object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                val obj = jsonObject.optJSONObject("data")
                val url = obj.optString("url")
                val width = obj.optString("width")
                val height = obj.optString("height")
                // Skips the image once the countdown has ended or the user exited, both of which
                // leave mEndTime at 0.
                if (mEndTime > 0) {
                    ImageUtil.getInstance().loadImage(getContext(), findViewById<ImageView>(R.id.img_loader), url)
                }

            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    //重写onKeyDown监听，实现两次点击退出程序
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms of the hint exits; a later press just shows the hint
            // again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                mEndTime = 0
                timingThread!!.stopThread()
                closeAllactivity()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onLoading() {
        HHLog.w("倒计时：$mEndTime")
        // Trace: the first call logs 2 and drops to 1; the second opens HomeTabAct, stops the
        // thread, finishes after 500 ms and leaves 0.
        if (mEndTime <= 1) {
            onIntent(HomeTabAct::class.java)
            timingThread!!.stopThread()

            Handler().postDelayed({ finish() }, 500)
        }
        mEndTime--
    }
}
