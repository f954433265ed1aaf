package com.valtavia.materials.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.ui.act.shop.ShopCommentAct;
import com.valtavia.materials.ui.act.shop.ShopDetailsAct;
import com.valtavia.materials.ui.act.shop.order.OrderSubmitAct;
import com.valtavia.materials.ui.act.user.UserLoginAct;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25–31: product details, share, reviews, collect, add to cart, buy now, the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopProductTest {
    @After
    public void cancelRequests() throws Exception {
        AppHost.cancelRequests();
        AppHost.dropCopies();
    }


    static Activity details(int pId) {
        Activity a = AppHost.open(ShopDetailsAct.class, "pId", pId);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE));
        return a;
    }

    static JSONArray cartList() throws Exception {
        return AppHost.call("/Car/car_list").getJSONObject("data").getJSONArray("product_list");
    }

    /** Job 25: the details page shows the product's title and its review count, under its own header only. */
    @Test
    public void detailsShowTheProduct() throws Exception {
        JSONObject d = AppHost.call("/product/product_details", "product_id", 1).getJSONObject("data");
        Activity a = details(1);
        assertEquals(d.getJSONObject("details").getString("title"), AppHost.text(a, R.id.text_title));
        assertEquals("商品评价（" + d.getJSONObject("comment").getInt("count") + "）", AppHost.text(a, R.id.text_comment_count));
        assertEquals(View.GONE, a.findViewById(R.id.base_toolbar).getVisibility());
    }

    /** Job 26: the share SDK's failure (nothing can share here) is told. */
    @Test
    public void shareFailureIsTold() {
        Activity a = details(1);
        a.findViewById(R.id.img_share).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("分享失败")));
    }

    /** Job 26: with the details failed to load, share, buy, cart, specs, stations and offers do nothing; a product without pictures is shared without a thumbnail. */
    @Test
    public void detailsTapsWithoutDataOrPictures() throws Exception {
        AppHost.failNext("/product/product_details");
        Activity failed = AppHost.open(ShopDetailsAct.class, "pId", 1);
        assertTrue(AppHost.runUntil(() -> failed.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE));
        for (int id : new int[] {R.id.img_share, R.id.text_buy, R.id.text_add_card, R.id.attribute_layout, R.id.send_layout, R.id.act_layout})
            failed.findViewById(id).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        int bare = AppHost.copies("products", 4, 1);
        AppHost.set("products", "id", bare, "imgs", new ArrayList<String>());
        details(bare).findViewById(R.id.img_share).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("分享失败")));
    }

    /** Job 27: "all reviews" lists every review of the product. */
    @Test
    public void allReviewsAreListed() throws Exception {
        int expected = AppHost.call("/product/comment_list", "product_id", 1).getJSONObject("data").getJSONArray("list").length();
        details(1).findViewById(R.id.text_comment).performClick();
        Activity comments = AppHost.next();
        assertTrue(comments instanceof ShopCommentAct);
        assertTrue(AppHost.runUntil(() -> AppHost.count(comments, R.id.recyclerView) == expected));
    }

    /** Job 28: the heart collects the product (and uncollects it on a second tap). */
    @Test
    public void heartCollectsTheProduct() throws Exception {
        AppHost.login("13800000002");
        int before = AppHost.call("/product/product_details", "product_id", 2).getJSONObject("data").getInt("is_collect");
        details(2).findViewById(R.id.img_collect).performClick();
        String told = before == 0 ? "收藏成功" : "已取消收藏";
        assertTrue(AppHost.runUntil(() -> told.equals(ShadowToast.getTextOfLatestToast())));
        int after = AppHost.call("/product/product_details", "product_id", 2).getJSONObject("data").getInt("is_collect");
        assertEquals(1 - before, after);
    }

    /** Job 28's gate: without a session the heart opens the login screen. */
    @Test
    public void collectNeedsLogin() {
        details(2).findViewById(R.id.img_collect).performClick();
        assertTrue(AppHost.next() instanceof UserLoginAct);
    }

    /** Job 29: "add to cart" puts the chosen quantity in the server's cart. */
    @Test
    public void addToCartFillsTheCart() throws Exception {
        Shop.freshUser();
        Activity a = details(4);
        a.findViewById(R.id.text_add_card).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.img_add).performClick();
        buy.findViewById(R.id.btn_add_card).performClick();
        assertTrue(AppHost.runUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONArray cart = cartList();
        assertEquals(1, cart.length());
        assertEquals(4, cart.getJSONObject(0).getInt("product_id"));
        assertEquals(2, cart.getJSONObject(0).getInt("num"));
    }

    /** Job 30: "buy now" opens the order confirmation for that product and quantity. */
    @Test
    public void buyNowOpensTheOrderConfirmation() throws Exception {
        Shop.freshUser();
        details(4).findViewById(R.id.text_buy).performClick();
        AppHost.tapDialog(R.id.btn_buy);
        Activity submit = AppHost.next();
        assertTrue(submit instanceof OrderSubmitAct);
        assertEquals(1L, submit.getIntent().getLongExtra("num", 0));
        assertTrue(AppHost.runUntil(() -> AppHost.count(submit, R.id.recyclerView) == 1));
    }

    /** The spec picker refuses a product with specs until one is chosen. */
    @Test
    public void buyWithoutSpecIsRefused() {
        details(1).findViewById(R.id.text_buy).performClick();
        AppHost.tapDialog(R.id.btn_buy);
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
    }

    /** Job 31: the cart lists the items; "+" changes the server's quantity and the selected total follows. */
    @Test
    public void cartQuantityAndTotal() throws Exception {
        Activity home = Shop.freshUser();
        Shop.cart(4, 0, 2);
        Shop.cart(7, 7001, 3);
        home.findViewById(R.id.tab_car).performClick();
        View car = Shop.tab(home, 2);
        assertTrue(AppHost.runUntil(() -> AppHost.count(car, R.id.recyclerView) == 2));
        AppHost.row(car, R.id.recyclerView, 0).findViewById(R.id.img_add).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.holds(() -> cartList().getJSONObject(0).getInt("num") == 4)));
        car.findViewById(R.id.all_layout).performClick();
        assertEquals("￥248.00", ((TextView) car.findViewById(R.id.text_total_price)).getText().toString());
    }

    /** Job 31: a row is deleted alone and + changes a row below it; 编辑 deletes the selected rows in one go; "下单" opens the confirmation with the selected cart ids. */
    @Test
    public void cartDeleteAndCheckout() throws Exception {
        Activity home = Shop.freshUser();
        int keep = Shop.cart(4, 0, 1);
        Shop.cart(1, 1001, 1);
        Shop.cart(2, 2001, 1);
        Shop.cart(7, 7001, 1);
        home.findViewById(R.id.tab_car).performClick();
        View car = Shop.tab(home, 2);
        assertTrue(AppHost.runUntil(() -> AppHost.count(car, R.id.recyclerView) == 4));
        AppHost.row(car, R.id.recyclerView, 0).findViewById(R.id.del_layout).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.count(car, R.id.recyclerView) == 3));
        AppHost.row(car, R.id.recyclerView, 2).findViewById(R.id.img_add).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.holds(() -> cartList().getJSONObject(2).getInt("num") == 2)));
        TextView edit = car.findViewById(R.id.base_toolbar_right_text);
        assertEquals(View.VISIBLE, car.findViewById(R.id.base_toolbar).getVisibility());
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        AppHost.row(car, R.id.recyclerView, 0).findViewById(R.id.img_check).performClick();
        AppHost.row(car, R.id.recyclerView, 1).findViewById(R.id.img_check).performClick();
        car.findViewById(R.id.btn_settlement).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        assertTrue(AppHost.runUntil(() -> AppHost.count(car, R.id.recyclerView) == 1));
        assertEquals(keep, cartList().getJSONObject(0).getInt("car_id"));
        edit.performClick();
        car.findViewById(R.id.all_layout).performClick();
        car.findViewById(R.id.btn_settlement).performClick();
        Activity submit = AppHost.next();
        assertEquals("" + keep, submit.getIntent().getStringExtra("orderCarIds"));
    }

    /** Checking out nothing is refused; the cart tab needs a session. */
    @Test
    public void cartGates() throws Exception {
        Activity home = AppHost.startToHome();
        home.findViewById(R.id.tab_car).performClick();
        assertTrue(AppHost.next() instanceof UserLoginAct);
        Activity home2 = Shop.freshUser();
        Shop.cart(4, 0, 1);
        home2.findViewById(R.id.tab_car).performClick();
        View car = Shop.tab(home2, 2);
        assertTrue(AppHost.runUntil(() -> AppHost.count(car, R.id.recyclerView) == 1));
        car.findViewById(R.id.btn_settlement).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }
}
