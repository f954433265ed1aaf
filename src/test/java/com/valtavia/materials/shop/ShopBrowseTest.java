package com.valtavia.materials.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.http.resp.BannerResp;
import com.valtavia.materials.ui.act.CheckAddressAct;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17–24: choosing the city, categories and brands, product grids and lists, search, promotions, activity images. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
    @After
    public void cancelRequests() throws Exception {
        AppHost.cancelRequests();
        AppHost.dropCopies();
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

    /** Job 17: the city picker asks for the location permission on its first visit; once granted, it can locate. */
    @Test
    public void cityPickerCanLocateOnceThePermissionIsGranted() {
        AppHost.startToHome(); // the home tabs agree to the location SDK's privacy terms
        CheckAddressAct picker = (CheckAddressAct) AppHost.open(CheckAddressAct.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(picker.getMLocationClient());
    }

    /** The home tab after a failed first load can be pulled to load again; an ad whose category link is empty opens nothing. */
    @Test
    public void homeLoadsAgainAfterAFailureAndIgnoresAnEmptyAdLink() throws Exception {
        AppHost.set("banners", "id", 4, "url", "");
        try {
            AppHost.failNext("/Product/index");
            Activity home = AppHost.startToHome();
            View shop = Shop.tab(home, 0);
            assertTrue(AppHost.runUntil(() -> home.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.VISIBLE, shop.findViewById(R.id.smartRefreshLayout).getVisibility());
            AppHost.drag(shop.findViewById(R.id.smartRefreshLayout), 500);
            assertTrue(AppHost.runUntil(() -> shop.findViewById(R.id.img_ad).getVisibility() == View.VISIBLE));
            shop.findViewById(R.id.img_ad).performClick();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            AppHost.set("banners", "id", 4, "url", "2");
        }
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

    /** Job 18: after a category without brands, the "品牌" entry shows all brands again. */
    @Test
    public void brandTabShowsAllBrandsAgainAfterACategoryWithout() throws Exception {
        AppHost.copies("categories", 1, 1); // a top category without products, so without brands
        Activity home = AppHost.startToHome();
        home.findViewById(R.id.tab_brand).performClick();
        View brand = Shop.tab(home, 1);
        assertTrue(AppHost.runUntil(() -> AppHost.count(brand, R.id.rv_left) == 7));
        AppHost.row(brand, R.id.rv_left, 6).findViewById(R.id.itemLayout).performClick();
        assertTrue(AppHost.runUntil(() -> brand.findViewById(R.id.brand_empty_layout).getVisibility() == View.VISIBLE));
        AppHost.row(brand, R.id.rv_left, 0).findViewById(R.id.itemLayout).performClick();
        assertTrue(AppHost.runUntil(() -> brand.findViewById(R.id.rv_brand).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, brand.findViewById(R.id.brand_empty_layout).getVisibility());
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

    /** Job 19: the discount grid skips no page after a failed load-more, and without its level titles a brand can still be chosen. */
    @Test
    public void discountGridGetsOverFailedRequests() throws Exception {
        AppHost.copies("products", 1, 10); // 13 discounted products
        AppHost.failNext("/Appindex/type_name");
        Activity grid = AppHost.open(ShopDiscountAct.class, "label", "7", "title", "折扣区");
        assertTrue(AppHost.runUntil(() -> AppHost.count(grid, R.id.recyclerView) == 10 && ShadowToast.shownToastCount() == 1));
        AppHost.failing("/product/product", () -> Shop.pull(grid, -500));
        Shop.pull(grid, -500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(grid, R.id.recyclerView) == 13));
        grid.findViewById(R.id.firstbrand_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppHost.runUntil(() -> AppHost.count(popup, R.id.brand_view) > 0));
        AppHost.row(popup, R.id.brand_view, 0).findViewById(R.id.text_view).performClick();
        assertEquals("瓷砖", AppHost.text(grid, R.id.text_first_brand));
        assertEquals("二级分类", AppHost.text(grid, R.id.text_second_brand));
    }

    /** Job 20: a sub-category screen shows its tabs and the grid of the first tab. */
    @Test
    public void subCategoryShowsTabsAndProducts() throws Exception {
        Activity sub = AppHost.open(ShopBrandAct.class, "brandId", 11, "title", "客厅砖");
        int expected = products("typeid", 111);
        assertTrue(AppHost.runUntil(() -> AppHost.count(sub, R.id.recyclerView) == expected));
        assertEquals("仿古砖", ((com.androidkun.xtablayout.XTabLayout) sub.findViewById(R.id.xTabLayout)).getTabAt(1).getText());
    }

    /** Job 20: a sub-category's failed refresh ends, and its grid skips no page after a failed load-more. */
    @Test
    public void subCategoryGetsOverFailedRequests() throws Exception {
        AppHost.copies("products", 1, 10); // 11 polished tiles
        Activity sub = AppHost.open(ShopBrandAct.class, "brandId", 11, "title", "客厅砖");
        assertTrue(AppHost.runUntil(() -> AppHost.count(sub, R.id.recyclerView) == 10));
        AppHost.failing("/product/productType", () -> Shop.pull(sub, 500));
        AppHost.failing("/product/product", () -> Shop.pull(sub, -500));
        Shop.pull(sub, -500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(sub, R.id.recyclerView) == 11));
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

    /** Job 21: the category list skips no page after a failed load-more, keeps its rows after a failed refresh, and its filter's
     *  brands can be chosen after the grid of them is collapsed again. */
    @Test
    public void categoryListGetsOverFailedRequestsAndCollapsedBrands() throws Exception {
        AppHost.copies("products", 3, 10); // 12 floor products
        AppHost.copies("categories", 21, 5); // 7 floor sub-categories, 8 cells with "品牌"
        Activity list = AppHost.open(ShopListAct.class, "typeId", 2);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 10));
        AppHost.failing("/product/product", () -> Shop.pull(list, -500));
        Shop.pull(list, -500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 12));
        AppHost.failing("/product/product", () -> Shop.pull(list, 500));
        assertEquals(12, AppHost.count(list, R.id.recyclerView));
        list.findViewById(R.id.text_brand_all).performClick();
        assertEquals(8, AppHost.count(list, R.id.rv_left));
        AppHost.row(list, R.id.rv_left, 7).findViewById(R.id.itemLayout).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.rv_brand) == 0)); // the copy has no sub-categories
        list.findViewById(R.id.text_brand_all).performClick();
        AppHost.row(list, R.id.rv_left, 1).findViewById(R.id.itemLayout).performClick();
        assertEquals("实木地板", AppHost.text(list, R.id.text_child_title));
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

    /** Job 23: the promotion list skips no page after a failed load-more, and keeps its rows after a failed refresh. */
    @Test
    public void promotionListGetsOverFailedRequests() throws Exception {
        int total = products("flag", 3) + 10;
        AppHost.copies("products", 1, 10);
        Activity sales = AppHost.open(ShopSalesAct.class, "type", 3, "cityName", "西昌市");
        assertTrue(AppHost.runUntil(() -> AppHost.count(sales, R.id.recyclerView) == 10));
        AppHost.failing("/product/product", () -> Shop.pull(sales, -500));
        Shop.pull(sales, -500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(sales, R.id.recyclerView) == total));
        AppHost.failing("/product/product", () -> Shop.pull(sales, 500));
        assertEquals(total, AppHost.count(sales, R.id.recyclerView));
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
