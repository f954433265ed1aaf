/*
 * Plays the video named by the "videoUrl" intent extra on a loop, with no toolbar and a custom
 * controller. It shows a data-use warning when NetworkHelper reports a type other than 1. The
 * player follows the screen's lifecycle: resumed in onResume, paused in onPause, released in
 * onDestroy. Back presses go to the player first.
 */
package com.valtavia.materials.ui.act.video

import com.valtavia.library.utils.network.NetworkHelper
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import com.valtavia.materials.ui.act.video.controller.DefultVideoController

import kotlinx.android.synthetic.main.act_video.*

/**
 * 视频播放界面
 */
class VideoAct : ProAct() {
    override fun init() {
        hideToolbar()
        initVideoPlayer()
    }

    override fun initData() {
        if (NetworkHelper.getAPNType(getContext()) != 1) {
            showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }
    }

    override fun initListener() {
    }

    override fun onResume() {
        super.onResume()
        videoView.resume()
    }

    private fun initVideoPlayer() {
        // 视频地址
        val videoPath = getVideoPath()
        // With no URL the player is never set up, but the lifecycle methods still call resume,
        // pause and release on videoView.
        if (videoPath.isEmpty()) {
            showToast("视频地址有误")
            return
        }

        val controller = DefultVideoController(this)
        videoView.setController(controller)
        videoView.setScreenScaleType(0)
        videoView.setLooping(true)
        videoView.setUrl(videoPath)
        videoView.start()
    }

    /**
     * 获取视频地址
     */
    private fun getVideoPath(): String {
        val extras = intent.extras
        // A missing bundle and a missing key both give "", which initVideoPlayer treats as a bad
        // address.
        return extras?.getString("videoUrl", "") ?: ""
    }

    override fun onPause() {
        super.onPause()
        // 防止切换界面时，仍然还在播放视频
        videoView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放播放器
        videoView?.release()
    }

    override fun onBackPressed() {
        // The activity closes only when the player does not consume the back press.
        if (videoView == null || !videoView!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_video
    }

}
