package com.valtavia.materials.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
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

/** Jobs 17–24: choosing the city, categories and brands, product grids and lists, search, promotions, activity images. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }


    static int products(Object... filter) throws Exception {
        return AppHost.call("/product/product", filter).getJSONObject("data").getJSONArray("product_list").length();
    }

    /** Job 17: picking a city in the picker shows it on the home page, which loads again. */
    @Test
    public void pickedCityIsShownOnHome() {
        Activity home = AppHost.startToHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.location_layout).performClick();
        Activity picker = AppHost.next();
        AppHost.findText(AppHost.dialog(), "上海").performClick();
        assertTrue(picker.isFinishing());
        AppHost.returnResult(home, picker);
        assertEquals("上海", ((TextView) home.findViewById(R.id.text_city)).getText().toString());
    }

    /** Job 18: the brand tab lists the categories; choosing one shows its sub-categories, which open a tabbed grid. */
    @Test
    public void brandTabShowsCategoriesAndOpensASubCategory() {
        Activity home = AppHost.startToHome();
        home.findViewById(R.id.tab_brand).performClick();
        View brand = Shop.tab(home, 1);
        assertTrue(AppHost.runUntil(() -> AppHost.count(brand, R.id.rv_left) == 6));
        AppHost.row(brand, R.id.rv_left, 1).findViewById(R.id.itemLayout).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.count(brand, R.id.rv_brand_child) == 2));
        AppHost.row(brand, R.id.rv_brand_child, 0).findViewById(R.id.itemLayout).performClick();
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
        assertTrue(AppHost.runUntil(() -> AppHost.count(grid, R.id.recyclerView) == expected));
        AppHost.row(grid, R.id.recyclerView, 0).findViewById(R.id.itemLayout).performClick();
        assertTrue(AppHost.next() instanceof ShopDetailsAct);
    }

    /** Job 20: a sub-category screen shows its tabs and the grid of the first tab. */
    @Test
    public void subCategoryShowsTabsAndProducts() throws Exception {
        Activity sub = AppHost.open(ShopBrandAct.class, "brandId", 11, "title", "客厅砖");
        int expected = products("typeid", 111);
        assertTrue(AppHost.runUntil(() -> AppHost.count(sub, R.id.recyclerView) == expected));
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
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == expected));
    }

    /** Job 22: a typed search opens the result grid and is kept in the search history. */
    @Test
    public void searchShowsMatchesAndKeepsHistory() throws Exception {
        Activity search = AppHost.open(ShopSearchAct.class);
        EditText words = search.findViewById(R.id.text_search_words);
        words.setText("地板");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = AppHost.next();
        assertTrue(result instanceof ShopSearchListAct);
        int expected = products("keywords", "地板");
        assertTrue(AppHost.runUntil(() -> AppHost.count(result, R.id.recyclerView) == expected));
        Activity again = AppHost.open(ShopSearchAct.class);
        assertTrue(AppHost.findText(again.findViewById(R.id.record_flexbox), "地板") != null);
    }

    /** Job 23: the promotion list (banner link type 3) shows the good-value products. */
    @Test
    public void promotionListShowsGoodValueProducts() throws Exception {
        Activity sales = AppHost.open(ShopSalesAct.class, "type", 3, "cityName", "西昌市");
        int expected = products("flag", 3);
        assertTrue(AppHost.runUntil(() -> AppHost.count(sales, R.id.recyclerView) == expected));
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
        Activity list = AppHost.open(ShopImgListAct.class, "imgList", imgs);
        assertEquals(1, AppHost.count(list, R.id.recyclerView));
        AppHost.row(list, R.id.recyclerView, 0).findViewById(R.id.img).performClick();
        Activity details = AppHost.next();
        assertEquals(3, details.getIntent().getIntExtra("pId", 0));
    }
}
