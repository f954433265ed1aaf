/*
 * Shows a confirmation screen whose message embeds a contact number read from the launching
 * intent's "mobile" extra, falling back to a fixed default string. From here the user either opens
 * TieDetailsAct for the id passed in as "tieId" or goes back. Both buttons finish this screen, so
 * it never stays on the back stack once the user has chosen.
 */
package com.valtavia.materials.ui.act.tie

import android.os.Bundle
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct

class TieReleaseSuccessAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_success
    }

    override fun init() {
        setTitle("")
        findViewById<MediumTextView>(R.id.text_success_msg).text = "若长时间未审核，您可联系我们的客服：${getKefuMobileStr()}"
    }

    override fun initListener() {
        // 查看详情
        findViewById<MediumTextView>(R.id.text_details).setOnClickListener {
            // -1 is what getTieId returns when the extra or the whole extras bundle is missing, so
            // the user gets a toast and stays on this screen.
            if (getTieId() == -1) {
                showToast("帖子id有误")
                return@setOnClickListener
            } else {
                val bundle = Bundle()
                bundle.putInt("tieId", getTieId())
                onIntent(TieDetailsAct::class.java, bundle)
                // Finishing right after the launch means that pressing back from the details
                // screen skips this screen.
                finish()
            }
        }
        // 回到首页
        findViewById<MediumTextView>(R.id.text_back_home).setOnClickListener {
            finish()
        }
    }


    override fun initData() {
    }


    /**
     * getInt's default covers a missing key, and the elvis covers a null extras bundle.
     */
    private fun getTieId(): Int = intent.extras?.getInt("tieId", -1) ?: -1


    private fun getKefuMobileStr(): String = intent.extras?.getString("mobile", "400-000-0000") ?: "400-000-0000"
}
