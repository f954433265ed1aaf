package com.valtavia.materials.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.ui.act.shop.order.OrderCommentAct;
import com.valtavia.materials.ui.act.shop.order.OrderCommentListAct;
import com.valtavia.materials.ui.act.shop.order.OrderCommentSuccssAct;
import com.valtavia.materials.ui.act.shop.order.OrderDetailsAct;
import com.valtavia.materials.ui.act.shop.order.OrderListAct;
import com.valtavia.materials.ui.act.shop.order.OrderLogisticsAct;
import com.valtavia.materials.ui.act.shop.order.OrderPayAct;
import com.valtavia.materials.ui.act.shop.order.OrderRefundAct;
import com.valtavia.materials.ui.act.shop.order.OrderRefundApplyAct;
import com.valtavia.materials.ui.act.shop.order.OrderRefundCourierAct;
import com.valtavia.materials.ui.act.shop.order.OrderRefundDetailsAct;
import com.valtavia.materials.ui.act.shop.order.OrderSubmitAct;
import com.valtavia.materials.utils.bga.BGASortableNinePhotoLayout;
import com.valtavia.materials.wxapi.WXPayEntryActivity;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32–47: submitting and paying orders, the order list and details, after-sales and order reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }


    static int status(int orderId) throws Exception {
        return Shop.orderDetails(orderId).getJSONObject("data").getJSONObject("status_info").getInt("orderStatus");
    }

    /** Applies on the server for after-sales on the order (apply type 1 a refund, 2 a return); returns the application's id. */
    static int applyAfterSales(int orderId, int applyType) throws Exception {
        return AppHost.call("/Buyafter/add_apply", "order_id", orderId, "reason", "1", "apply_type", applyType).getJSONObject("data").getInt("buyafter_id");
    }

    static Activity details(int orderId) {
        Activity a = AppHost.open(OrderDetailsAct.class, "afterType", 2, "orderId", orderId);
        assertTrue(AppHost.runUntil(() -> AppHost.text(a, R.id.text_order_status).length() > 0));
        return a;
    }

    /** Taps a details button and confirms its tips dialog. */
    static void confirm(Activity a, int buttonId) {
        a.findViewById(buttonId).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
    }

    static Activity submit(Object... extras) {
        Activity a = AppHost.open(OrderSubmitAct.class, extras);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.parent_layout).getVisibility() == View.VISIBLE));
        return a;
    }

    /** Chooses a delivery option in the delivery dialog (its tick overlay) and confirms. */
    static void delivery(Activity a, int optionId) {
        a.findViewById(R.id.text_send_price).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(optionId).performClick();
        d.findViewById(R.id.btn_know).performClick();
    }

    /** Job 32: the cart's items are ordered with door delivery; the cashier opens, naming the hours to pay in, and the server holds an unpaid order. */
    @Test
    public void cartOrderIsSubmitted() throws Exception {
        Shop.freshUser();
        int car = Shop.cart(4, 0, 2);
        Activity a = submit("orderType", 2, "orderCarIds", "" + car);
        assertEquals("¥198.00", AppHost.text(a, R.id.text_total_price));
        delivery(a, R.id.img_door_zhezhao);
        a.findViewById(R.id.btn_pay).performClick();
        Activity pay = AppHost.next();
        assertTrue(pay instanceof OrderPayAct);
        assertTrue(AppHost.text(pay, R.id.text_end_minutes).matches("下单后请在[1-9]\\d*小时内付款.*"));
        JSONObject list = AppHost.call("/Myorder/order_list", "type", 1);
        assertEquals(1, list.getJSONArray("data").length());
        assertEquals(0, AppHost.call("/Car/car_list").getJSONObject("data").getJSONArray("product_list").length());
    }

    /** An order without a delivery choice is refused. */
    @Test
    public void submitNeedsDelivery() throws Exception {
        Shop.freshUser();
        Activity a = submit("orderType", 1, "pId", 7, "spec_id", 7001, "num", 1L);
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
    }

    /** Code 210 (nothing to settle) shows the blocking tips, whose button closes the page. */
    @Test
    public void unknownCartItemsCloseTheConfirmation() throws Exception {
        Shop.freshUser();
        Activity a = AppHost.open(OrderSubmitAct.class, "orderType", 2, "orderCarIds", "999999");
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null));
        AppHost.tapDialog(R.id.tv_cancel);
        assertTrue(a.isFinishing());
    }

    /** Jobs 34 and 47: balance covering the whole self-pickup order pays it at once and shows the success page, which opens the order. */
    @Test
    public void balanceCoversTheOrder() throws Exception {
        Shop.freshUser();
        AppHost.set("users", "uid", AppHost.uid(), "balance", 100.0);
        Activity a = submit("orderType", 1, "pId", 7, "spec_id", 7001, "num", 2L);
        a.findViewById(R.id.text_dk).performClick();
        Dialog use = ShadowDialog.getLatestDialog();
        use.findViewById(R.id.btn_use).performClick();
        use.findViewById(R.id.btn_ok).performClick();
        delivery(a, R.id.img_take_mine_zhezhao);
        assertEquals("¥0.00", AppHost.text(a, R.id.text_pay_price));
        a.findViewById(R.id.btn_pay).performClick();
        Activity success = AppHost.next();
        assertTrue(success instanceof WXPayEntryActivity);
        success.findViewById(R.id.text_order).performClick();
        Activity order = AppHost.next();
        assertTrue(order instanceof OrderDetailsAct);
        int id = order.getIntent().getIntExtra("orderId", 0);
        assertEquals(2, status(id));
        assertEquals(75.0, AppHost.info().getDouble("balance"), 0.001);
    }

    /** Job 33: paying through Alipay, which answers "not paid" here, is told and leaves the order unpaid and the cashier open. */
    @Test
    public void alipayLeavesTheOrderUnpaid() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        details(id).findViewById(R.id.text_pay).performClick();
        Activity pay = AppHost.next();
        assertTrue(pay instanceof OrderPayAct);
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.zfb_layout).performClick();
        int told = ShadowToast.shownToastCount();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() > told));
        assertEquals(1, status(id));
        assertFalse(pay.isFinishing());
    }

    /** Job 35: the list opens on the asked status, and a row's "details" opens that order. */
    @Test
    public void orderListShowsTheStatusTab() throws Exception {
        Shop.freshUser();
        Shop.order(7, 7001, 1);
        int shipped = Shop.order(4, 0, 1);
        Shop.setStatus(shipped, 3);
        Activity list = AppHost.open(OrderListAct.class, "orderType", 3);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 1));
        AppHost.row(list, R.id.recyclerView, 0).findViewById(R.id.text_details).performClick();
        Activity d = AppHost.next();
        assertEquals(shipped, d.getIntent().getIntExtra("orderId", 0));
    }

    /** Job 35: a row whose order went into after-sales shows only 售后详情 after a refresh. */
    @Test
    public void afterSalesRowDropsTheOldActions() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Activity list = AppHost.open(OrderListAct.class, "orderType", 0);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 1));
        assertEquals(View.VISIBLE, AppHost.row(list, R.id.recyclerView, 0).findViewById(R.id.text_pay).getVisibility());
        Shop.setStatus(id, 2);
        applyAfterSales(id, 1);
        AppHost.drag(list.findViewById(R.id.smartRefreshLayout), 500);
        assertTrue(AppHost.runUntil(() -> AppHost.row(list, R.id.recyclerView, 0).findViewById(R.id.text_refund).getVisibility() == View.VISIBLE));
        View row = AppHost.row(list, R.id.recyclerView, 0);
        assertEquals(View.GONE, row.findViewById(R.id.text_pay).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.text_cancel).getVisibility());
    }

    /** Job 35: a product of an order row opens that product's page. */
    @Test
    public void orderRowProductOpensItsPage() throws Exception {
        Shop.freshUser();
        Shop.order(7, 7001, 1);
        Activity list = AppHost.open(OrderListAct.class, "orderType", 1);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 1));
        View row = AppHost.row(list, R.id.recyclerView, 0);
        AppHost.row(row, R.id.item_recyclerView, 0).findViewById(R.id.layout_order).performClick();
        assertEquals(7, AppHost.next().getIntent().getIntExtra("pId", 0));
    }

    /** Jobs 36 and 37: details show an unpaid order; cancelling it closes it on the server and on screen. */
    @Test
    public void unpaidOrderIsCancelled() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Activity a = details(id);
        assertEquals("待付款", AppHost.text(a, R.id.text_order_status));
        confirm(a, R.id.text_cancel);
        assertTrue(AppHost.runUntil(() -> "交易关闭".equals(AppHost.text(a, R.id.text_order_status))));
        assertEquals(7, status(id));
    }

    /** Job 38: a closed order is deleted and its page closes. */
    @Test
    public void closedOrderIsDeleted() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        AppHost.call("/Myorder/deleteOrder", "order_id", id);
        Activity a = details(id);
        confirm(a, R.id.text_delete);
        assertTrue(AppHost.runUntil(a::isFinishing));
        assertEquals(201, Shop.orderDetails(id).getInt("code"));
    }

    /** Job 39: confirming receipt of a shipped order. */
    @Test
    public void receiptIsConfirmed() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Shop.setStatus(id, 3);
        confirm(details(id), R.id.text_confirm);
        assertTrue(AppHost.runUntil(() -> AppHost.holds(() -> status(id) == 4)));
    }

    /** Job 40: the parcel's traces of a shipped order are listed. */
    @Test
    public void logisticsShowTheTraces() throws Exception {
        AppHost.login("13800000001");
        int traces = AppHost.call("/Myorder/logistics_info", "order_id", 1, "wuliu_id", 1)
                .getJSONObject("data").getJSONObject("wuliu_info").getJSONArray("Traces").length();
        Activity a = AppHost.open(OrderLogisticsAct.class, "orderId", 1, "wuliuId", 1);
        assertTrue(traces > 0);
        assertTrue(AppHost.runUntil(() -> AppHost.count(a, R.id.recyclerView) == traces));
    }

    /** Job 41: a refund is applied for with a reason from the server's list. */
    @Test
    public void refundIsApplied() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Shop.setStatus(id, 2);
        Activity a = AppHost.open(OrderRefundApplyAct.class, "orderId", id, "payPrice", 42.5, "orderStatus", 2);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_refund_why).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.findText(AppHost.dialog(), "确定") != null));
        AppHost.findText(AppHost.dialog(), "确定").performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.runUntil(a::isFinishing));
        JSONObject apply = Shop.orderDetails(id).getJSONObject("data").getJSONObject("apply_info");
        assertEquals("商品质量问题", apply.getString("reason"));
    }

    /** Jobs 42 and 44: the refund shows in the refund list, and the order row's 售后详情 opens its progress, where it is withdrawn. */
    @Test
    public void refundProgressAndWithdrawal() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Shop.setStatus(id, 2);
        applyAfterSales(id, 1);
        Activity list = AppHost.open(OrderRefundAct.class);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 1));
        Activity orders = AppHost.open(OrderListAct.class);
        assertTrue(AppHost.runUntil(() -> AppHost.count(orders, R.id.recyclerView) == 1));
        AppHost.row(orders, R.id.recyclerView, 0).findViewById(R.id.text_refund).performClick();
        Activity a = AppHost.next();
        assertTrue(a instanceof OrderRefundDetailsAct);
        assertTrue(AppHost.runUntil(() -> "退款申请中".equals(AppHost.text(a, R.id.text_refund_status))));
        confirm(a, R.id.text_fun_cancel_refund);
        assertTrue(AppHost.runUntil(() -> AppHost.holds(() -> AppHost.call("/Myorder/order_list", "type", 5).getJSONArray("data").length() == 0)));
    }

    /** Job 44: a load-more that fails is tried again on the same page, so no page of refunds is skipped. */
    @Test
    public void refundListLoadsThePageThatFailed() throws Exception {
        Shop.freshUser();
        for (int i = 0; i < 11; i++) {
            int id = Shop.order(7, 7001, 1);
            Shop.setStatus(id, 2);
            applyAfterSales(id, 1);
        }
        Activity list = AppHost.open(OrderRefundAct.class);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 10));
        AppHost.failNext("/Myorder/order_list");
        AppHost.drag(list.findViewById(R.id.smartRefreshLayout), -500);
        assertTrue(AppHost.runUntil(() -> list.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast())));
        AppHost.drag(list.findViewById(R.id.smartRefreshLayout), -500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 11));
    }

    /** Job 42: a reload that brings another after-sales status shows only the new status's actions. */
    @Test
    public void refundProgressShowsTheNewStatusActions() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Shop.setStatus(id, 2);
        int refund = applyAfterSales(id, 1);
        Activity a = AppHost.open(OrderRefundDetailsAct.class, "orderId", id);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.text_fun_cancel_refund).getVisibility() == View.VISIBLE));
        AppHost.set("refunds", "id", refund, "status", 3);
        AppHost.drag(a.findViewById(R.id.smartRefreshLayout), 500);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.refund_layout2).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.text_fun_cancel_refund).getVisibility());
    }

    /** Job 43: the return's courier and tracking number are sent. */
    @Test
    public void returnCourierIsSent() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Shop.setStatus(id, 3);
        int refund = applyAfterSales(id, 2);
        Activity a = AppHost.open(OrderRefundCourierAct.class, "orderId", id, "refundApplyId", refund);
        a.findViewById(R.id.text_courier).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.findText(AppHost.dialog(), "确定") != null));
        AppHost.findText(AppHost.dialog(), "确定").performClick();
        ((EditText) a.findViewById(R.id.edit_courier_code)).setText("SF0001");
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.runUntil(a::isFinishing));
        assertEquals("SF0001", Shop.orderDetails(id).getJSONObject("data").getJSONObject("apply_info").getString("kuaidi_hao"));
    }

    /** Job 45: a received order is reviewed (rating and text) from its details; the success page follows. */
    @Test
    public void receivedOrderIsReviewed() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Shop.setStatus(id, 4);
        details(id).findViewById(R.id.text_add_comment).performClick();
        Activity a = AppHost.next();
        assertTrue(a instanceof OrderCommentAct);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its storage-permission request
        AppHost.row(a, R.id.recyclerView, 0).findViewById(R.id.good_layout).performClick();
        AppHost.row(a, R.id.recyclerView, 0).findViewById(R.id.edit_comment).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.edit_content)).setText("管子很结实");
        text.findViewById(R.id.btn_comment_content_ok).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        assertTrue(AppHost.next() instanceof OrderCommentSuccssAct);
        assertEquals(5, status(id));
    }

    /** Job 45: a failed photo upload hides the loading and the next pick uploads; a photo moved in the grid and then deleted leaves the review's photos as the grid shows them. */
    @Test
    public void reviewPhotosFollowTheGrid() throws Exception {
        Shop.freshUser();
        int id = Shop.order(7, 7001, 1);
        Shop.setStatus(id, 4);
        details(id).findViewById(R.id.text_add_comment).performClick();
        OrderCommentAct a = (OrderCommentAct) AppHost.next();
        AppHost.failNext("/Upload/upload");
        addReviewPhoto(a, 0);
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        addReviewPhoto(a, 0);
        addReviewPhoto(a, 1);
        BGASortableNinePhotoLayout grid = AppHost.row(a, R.id.recyclerView, 0).findViewById(R.id.snpl_add_product_add);
        assertEquals(2, grid.getData().size());
        String first = grid.getData().get(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(grid.getItemDecorationAt(0)))
                .onMove(grid, grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(1));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_badge).performClick();
        assertEquals(first, grid.getData().get(0));
        assertEquals(first, a.getMAdapter().getData().get(0).getImgList().get(0).getImgPath());
    }

    /** Taps the review row's "+" (after the photos it has) and picks one photo, which the screen uploads. */
    private static void addReviewPhoto(Activity a, int photos) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ViewGroup) AppHost.row(AppHost.row(a, R.id.recyclerView, 0), R.id.snpl_add_product_add, photos)).getChildAt(0).performClick();
        AppHost.pickPhoto(a);
        AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 46: my reviews of an order are listed. */
    @Test
    public void myReviewsOfAnOrder() throws Exception {
        AppHost.login("13800000002");
        int expected = AppHost.call("/Comment/comment_list", "order_id", 3).getJSONObject("data").getJSONArray("list").length();
        Activity a = AppHost.open(OrderCommentListAct.class, "orderId", 3);
        assertTrue(expected > 0);
        assertTrue(AppHost.runUntil(() -> AppHost.count(a, R.id.recyclerView) == expected));
    }
}
