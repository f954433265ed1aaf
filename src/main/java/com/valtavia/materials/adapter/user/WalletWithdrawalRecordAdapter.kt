/*
 * Binds each withdrawal record to one list row, showing its creation date, its amount with a ￥
 * prefix, and a colored status label. The status comes from dk_status: a value of 1 is shown as
 * pending in red, and any other value is shown as successful in grey.
 */
package com.valtavia.materials.adapter.user

import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.materials.R
import com.valtavia.materials.http.resp.WithdrawalRecordResp

/**
 * 提现记录Adapter
 */
class WalletWithdrawalRecordAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<WithdrawalRecordResp>(recyclerView, R.layout.act_user_wallet_withdrawal_record_item) {

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: WithdrawalRecordResp
    ) {
        helper.setText(R.id.text_apply_time, model.create_date)
        helper.setText(R.id.text_apply_total, "￥${model.stringToFormat(model.tx_num.toString())}")

        //dk_status 到账状态，1为待入账，其余为提现成功
        val status=helper.getView<TextView>(R.id.text_status)
        // Both branches set the color and the text, so a recycled row never keeps the previous
        // item's status. Any value other than 1, including 0, shows as a successful withdrawal.
        if (model.dk_status==1){
            status.setTextColor(Color.parseColor("#F1616C"))
            status.text="待入账"
        }else{
            status.setTextColor(Color.parseColor("#969696"))
            status.text="提现成功"
        }

    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {

    }

}
