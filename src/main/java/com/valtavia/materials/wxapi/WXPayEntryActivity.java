/*
 * Shows the result of a payment, entered either directly from the app or through WeChat Pay's
 * callback. getPayType picks the mode. With payType 1, init shows the success fragment at once.
 * Otherwise, including when the intent carries no payType extra, onCreate hands the intent to the
 * WeChat API, which calls back into onResp. In onResp, a success shows the same fragment as
 * payType 1, while a failure or cancel shows a toast and finishes. In both modes, the fragment
 * chosen depends on the shared ORDER_TYPE: 1 shows RechargeSuccssFragment and 2 shows
 * OrderPaySuccssFragment. The public navigation methods leave this screen for the wallet, the
 * order details or the shop.
 */
package com.valtavia.materials.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valtavia.library.utils.log.HHLog;
import com.valtavia.materials.R;
import com.valtavia.materials.base.ProAct;
import com.valtavia.materials.ui.act.shop.ShopDetailsAct;
import com.valtavia.materials.ui.act.shop.order.OrderDetailsAct;
import com.valtavia.materials.ui.act.shop.order.OrderPayAct;
import com.valtavia.materials.ui.act.user.RechargeAct;
import com.valtavia.materials.ui.act.user.UserAct;
import com.valtavia.materials.ui.fragment.shop.OrderPaySuccssFragment;
import com.valtavia.materials.ui.fragment.user.RechargeSuccssFragment;
import com.valtavia.materials.utils.pay.PayContact;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends ProAct implements IWXAPIEventHandler {
    private IWXAPI mWxapi;

    @Override
    protected int getLayoutId() {
        return R.layout.act_pay_entry;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void init() {
        setTitle("");
        // Direct entry: the payment is treated as already successful, and no WeChat response is
        // awaited.
        if (getPayType() == 1) {
            // Any ORDER_TYPE other than 1 or 2 adds no fragment, leaving the container empty.
            if (PayContact.Companion.getORDER_TYPE() ==  1) {
                addContainerFragement(R.id.pay_container, new RechargeSuccssFragment());
            } else if (PayContact.Companion.getORDER_TYPE() ==  2) {
                // 关闭页面
                closeActivity(OrderPayAct.class);
                addContainerFragement(R.id.pay_container, new OrderPaySuccssFragment());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent parses the WeChat result from the launching intent and delivers it to
        // onResp or onReq on this activity.
        if (getPayType() == 2) {
            mWxapi = WXAPIFactory.createWXAPI(this, PayContact.Companion.getWEIXIN_APPID());
            mWxapi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 返回钱包
     */
    public void onBackWalletAction() {
        // 关闭父页面
        Bundle bundle = new Bundle();
        bundle.putInt("showType", 7);
        // The extras for UserAct are passed through as they stand; the user info entry is
        // deliberately null.
        bundle.putSerializable("userInfo", null);
        onIntent(UserAct.class, bundle);
        closeActivity(RechargeAct.class);

        // This Handler uses the current thread's looper and finishes this screen 500 ms after the
        // new activity is launched.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        }.sendEmptyMessageDelayed(0, 500);
    }


    /**
     * 查询订单
     */
    public void onQueryOrderAction() {
        // 订单详情
        Bundle bundle = new Bundle();
        bundle.putInt("afterType", 2);
        // The order id comes from the shared PayContact state set before payment, not from this
        // activity's intent.
        bundle.putInt("orderId", PayContact.Companion.getORDER_ID());
        onIntent(OrderDetailsAct.class, bundle);
        closeActivity(ShopDetailsAct.class);

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        }.sendEmptyMessageDelayed(0, 500);
    }


    /**
     * 返回商店
     */
    public void onBackShopAction() {
        closeActivity(ShopDetailsAct.class);
        // Result code 1001 is returned to whichever activity started this one for a result.
        setResult(1001);
        finish();
    }

    /**
     * 支付类型，未传入时默认为 2
     */
    public int getPayType() {
        // For example, no extras gives 2, a missing or 0 payType gives 2, and payType 1 gives 1.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return 2;
        }

        int showType = bundle.getInt("payType", 0);
        if (showType == 0) {
            return 2;
        }

        return showType;
    }

    @Override
    public void onResp(BaseResp resp) {
        // 返回结果 0 - 支付成功 -1 -支付失败  -2 - 支付取消
        int code = resp.errCode;
        HHLog.w("微信支付结果：" + code);
        // Any error code other than 0, -1 or -2 matches no case, so the screen stays open with
        // nothing shown.
        switch (code) {
            case 0:
                if (PayContact.Companion.getORDER_TYPE() ==  1) {
                    addContainerFragement(R.id.pay_container, new RechargeSuccssFragment());
                } else if (PayContact.Companion.getORDER_TYPE() ==  2) {
                    // 关闭页面
                    closeActivity(OrderPayAct.class);
                    addContainerFragement(R.id.pay_container, new OrderPaySuccssFragment());
                }
                break;
            case -1:
                showToast("支付失败");
                // The screen closes right after the toast, returning the user to where the payment
                // began.
                finish();
                break;
            case -2:
                showToast("取消支付");
                finish();
                break;
        }
    }
}
