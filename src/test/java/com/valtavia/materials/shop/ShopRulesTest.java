package com.valtavia.materials.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.ui.act.shop.ShopDetailsAct;
import com.valtavia.materials.ui.act.shop.order.OrderListAct;
import com.valtavia.materials.ui.act.shop.order.OrderRefundCourierAct;
import com.valtavia.materials.ui.act.user.UserLoginAct;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the shop and order jobs rest on: server refusals, session expiry, and input checks. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }


    /** A 201 reply (no such product) shows the server's message and nothing else. */
    @Test
    public void unknownProductShowsTheServersMessage() {
        Activity a = AppHost.open(ShopDetailsAct.class, "pId", 999);
        assertTrue(AppHost.runUntil(() -> "商品不存在或已下架".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", AppHost.text(a, R.id.text_title));
    }

    /** A 205 reply (the token is no longer valid) wipes the session and opens the login screen. */
    @Test
    public void expiredSessionOpensLogin() {
        SPUtils.put("isLogin", true);
        SPUtils.put("uid", 1);
        SPUtils.put("token", "expired");
        AppHost.open(OrderListAct.class, "orderType", 0);
        assertTrue(AppHost.runUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.next() instanceof UserLoginAct);
        assertEquals(false, SPUtils.get("isLogin", false));
    }

    /** The cart's "-" stops at one without asking the server. */
    @Test
    public void cartQuantityStopsAtOne() throws Exception {
        Activity home = Shop.freshUser();
        Shop.cart(4, 0, 1);
        home.findViewById(R.id.tab_car).performClick();
        View car = Shop.tab(home, 2);
        assertTrue(AppHost.runUntil(() -> AppHost.count(car, R.id.recyclerView) == 1));
        AppHost.row(car, R.id.recyclerView, 0).findViewById(R.id.img_jian).performClick();
        assertEquals("数量低于范围~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHost.call("/Car/car_list").getJSONObject("data").getJSONArray("product_list").getJSONObject(0).getInt("num"));
    }

    /** The return-courier form needs a courier and a tracking number before it sends anything. */
    @Test
    public void courierFormNeedsCourierAndNumber() {
        Activity a = AppHost.open(OrderRefundCourierAct.class, "orderId", 1, "refundApplyId", 1);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_courier).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.findText(AppHost.dialog(), "确定") != null));
        AppHost.findText(AppHost.dialog(), "确定").performClick();
        ((EditText) a.findViewById(R.id.edit_courier_code)).setText(" ");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入运单号", ShadowToast.getTextOfLatestToast());
    }
}
