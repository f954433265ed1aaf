/*
 * Shows the user's invite code, its rule text and a per-second countdown to the code's expiry, all
 * taken from a UserInfoResp kept in the fragment arguments. A TimingThread calls onLoading on each
 * tick, which renders mCurrentTime through getTimeFormat and lowers it by one.
 */
package com.valtavia.materials.ui.fragment.user

import android.os.Bundle
import android.os.Handler
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.UserInfoResp
import kotlinx.android.synthetic.main.fragment_user_invite_code.*

/**
 * 邀请码
 */
class UserInviteCodeFragment() : ProFragment(), TimingThread.ITimingThreadListener {

    constructor(userInfo: UserInfoResp) : this() {
        // Keeping the user info in the arguments bundle leaves it available when the fragment is
        // recreated through the no-arg constructor.
        arguments = Bundle().apply { putSerializable("userInfo", userInfo) }
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_invite_code
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    // Read on first access. The arguments must have been set by the secondary constructor, or the
    // !! throws.
    val mUserInfo: UserInfoResp by lazy { arguments!!.getSerializable("userInfo") as UserInfoResp }

    override fun initView() {
        setToolBarVisible(true)
        setTitle("邀请码")
        initRefreshView()
    }

    // Runs on each visibility change, so the code, rule and countdown are redrawn from the stored
    // values every time.
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        mUserInfo?.let {
            showUserInfo(it)
        }
    }


    private fun initRefreshView() {
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            // Refresh fetches nothing; it only closes the indicator after 1000 ms, unless the page's
            // view is gone by then.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    refreshLayout?.finishRefresh()
                }
            }, 1000)
        }
    }


    private fun showUserInfo(userinfo: UserInfoResp?) {
        if (userinfo == null) {
            showToast("会员信息有误")
            return
        }

        text_invite_code.text = userinfo.invit_code
        text_rule.text = userinfo.yqm_rule_desc
        mCurrentTime = userinfo.invit_expire_second
        // A running countdown is stopped before restarting, so returning to the page restarts it
        // from invit_expire_second. The thread is created once and reused.
        timingThread?.stopThread()
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        timingThread!!.startThread()
    }

    private var timingThread: TimingThread? = null
    private var mCurrentTime: Long = 0

    override fun onDestroy() {
        super.onDestroy()
        timingThread?.stopThread()
        onCancelRequest()
    }

    override fun onLoading() {
        // At 0 the thread is stopped, but this tick still renders the zero time before the value
        // is decremented.
        if (mCurrentTime == 0L) {
            timingThread!!.stopThread()
        }
        text_end_time.text = getTimeFormat(mCurrentTime)
        mCurrentTime -= 1
    }

    // Splits seconds into days, hours, minutes and seconds. Days appear only when above 0, and the
    // rest are zero-padded. For example, 90061 gives 1天01小时01分01秒 and 3599 gives 00小时59分59秒.
    fun getTimeFormat(time: Long): String {
        val days: Long = time / 60 / 60 / 24
        val hours: Long = time / 60 / 60 - 24 * days
        val minutes: Long = time / 60 - 24 * 60 * days - 60 * hours
        val seconds: Long = time - 24 * 60 * 60 * days - 60 * 60 * hours - 60 * minutes
        return (if (days > 0) "${days}天" else "") +
                (if (hours < 10) "0$hours" else hours) + "小时" +
                (if (minutes < 10) "0$minutes" else minutes) + "分" +
                (if (seconds < 10) "0$seconds" else seconds) + "秒"
    }
}
