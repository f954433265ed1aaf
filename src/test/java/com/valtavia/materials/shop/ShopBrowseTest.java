package com.valtavia.materials.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.http.resp.BannerResp;
import com.valtavia.materials.ui.act.shop.ShopBrandAct;
import com.valtavia.materials.ui.act.shop.ShopDetailsAct;
import com.valtavia.materials.ui.act.shop.ShopDiscountAct;
import com.valtavia.materials.ui.act.shop.ShopImgListAct;
import com.valtavia.materials.ui.act.shop.ShopListAct;
import com.valtavia.materials.ui.act.shop.ShopSalesAct;
import com.valtavia.materials.ui.act.shop.ShopSearchAct;
import com.valtavia.materials.ui.act.shop.ShopSearchListAct;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17–24: choosing the city, categories and brands, product grids and lists, search, promotions, activity images. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }


    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static int products(Object... filter) throws Exception {
        return Shop.post("/product/product", filter).getJSONObject("data").getJSONArray("product_list").length();
    }

    /** Job 17: picking a city in the picker shows it on the home page, which loads again. */
    @Test
    public void pickedCityIsShownOnHome() {
        Activity home = AppHost.startToHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.location_layout).performClick();
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        Activity picker = AppHost.next();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上海").performClick();
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海", ((TextView) home.findViewById(R.id.text_city)).getText().toString());
    }

    /** Job 18: the brand tab lists the categories; choosing one shows its sub-categories, which open a tabbed grid. */
    @Test
    public void brandTabShowsCategoriesAndOpensASubCategory() {
        Activity home = AppHost.startToHome();
        home.findViewById(R.id.tab_brand).performClick();
        View brand = Shop.tab(home, 1);
        assertTrue(AppHost.runUntil(() -> Shop.count(brand, R.id.rv_left) == 6));
        Shop.clickRow(brand, R.id.rv_left, 1, R.id.itemLayout);
        assertTrue(AppHost.runUntil(() -> Shop.count(brand, R.id.rv_brand_child) == 2));
        Shop.clickRow(brand, R.id.rv_brand_child, 0, R.id.itemLayout);
        Activity sub = AppHost.next();
        assertTrue(sub instanceof ShopBrandAct);
        assertEquals("客厅砖", sub.getIntent().getStringExtra("title"));
    }

    /** Job 19: the home page's "折扣区" opens the grid of discounted products. */
    @Test
    public void discountZoneShowsTheDiscountedProducts() throws Exception {
        Activity home = AppHost.startToHome();
        home.findViewById(R.id.discount_layout).performClick();
        Activity grid = AppHost.next();
        assertTrue(grid instanceof ShopDiscountAct);
        int expected = products("label", 7);
        assertTrue(AppHost.runUntil(() -> Shop.count(grid, R.id.recyclerView) == expected));
        Shop.clickRow(grid, R.id.recyclerView, 0, R.id.itemLayout);
        assertTrue(AppHost.next() instanceof ShopDetailsAct);
    }

    /** Job 20: a sub-category screen shows its tabs and the grid of the first tab. */
    @Test
    public void subCategoryShowsTabsAndProducts() throws Exception {
        Activity sub = Shop.open(ShopBrandAct.class, "brandId", 11, "title", "客厅砖");
        int expected = products("typeid", 111);
        assertTrue(AppHost.runUntil(() -> Shop.count(sub, R.id.recyclerView) == expected));
        assertEquals("仿古砖", ((com.androidkun.xtablayout.XTabLayout) sub.findViewById(R.id.xTabLayout)).getTabAt(1).getText());
    }

    /** Job 21: the home ad (link type 7) opens the category list, which sorts by price on request. */
    @Test
    public void homeAdOpensTheCategoryList() throws Exception {
        Activity home = AppHost.startToHome();
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.img_ad).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.img_ad).performClick();
        Activity list = AppHost.next();
        assertTrue(list instanceof ShopListAct);
        int expected = products("typeid", 2);
        assertTrue(AppHost.runUntil(() -> Shop.count(list, R.id.recyclerView) == expected));
    }

    /** Job 22: a typed search opens the result grid and is kept in the search history. */
    @Test
    public void searchShowsMatchesAndKeepsHistory() throws Exception {
        Activity search = Shop.open(ShopSearchAct.class);
        EditText words = search.findViewById(R.id.text_search_words);
        words.setText("地板");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = AppHost.next();
        assertTrue(result instanceof ShopSearchListAct);
        int expected = products("keywords", "地板");
        assertTrue(AppHost.runUntil(() -> Shop.count(result, R.id.recyclerView) == expected));
        Activity again = Shop.open(ShopSearchAct.class);
        assertTrue(findText(again.findViewById(R.id.record_flexbox), "地板") != null);
    }

    /** Job 23: the promotion list (banner link type 3) shows the good-value products. */
    @Test
    public void promotionListShowsGoodValueProducts() throws Exception {
        Activity sales = Shop.open(ShopSalesAct.class, "type", 3, "cityName", "西昌市");
        int expected = products("flag", 3);
        assertTrue(AppHost.runUntil(() -> Shop.count(sales, R.id.recyclerView) == expected));
    }

    /** Job 24: activity images are shown, and a tap follows the image's link. */
    @Test
    public void activityImageOpensItsProduct() {
        BannerResp img = new BannerResp();
        img.setIcon("http://127.0.0.1/x.png");
        img.setIcom_w(750);
        img.setIcom_h(300);
        img.setLinktype(1);
        img.setUrl("3");
        ArrayList<BannerResp> imgs = new ArrayList<>();
        imgs.add(img);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopImgListAct.class).putExtra("imgList", imgs);
        Activity list = AppHost.start(intent);
        assertEquals(1, Shop.count(list, R.id.recyclerView));
        Shop.clickRow(list, R.id.recyclerView, 0, R.id.img);
        Activity details = AppHost.next();
        assertEquals(3, details.getIntent().getIntExtra("pId", 0));
    }
}
