package com.valtavia.materials.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import java.time.Duration;
import org.json.JSONObject;

/** Shared steps of the shop and order tests: fresh users with an address, carts, orders and the home tabs. */
final class Shop {
    private Shop() {
    }

    /** Registers a new user (invited by 13800000001) through the app, and gives him a Beijing address; returns the home tabs. */
    static Activity freshUser() throws Exception {
        String mobile = AppHost.freshMobile();
        Activity home = AppHost.register(mobile);
        AppHost.call("/Address/add_address", "username", "测试", "mobile", mobile, "province_id", 1, "city_id", 2, "county_id", 3,
                "address", "望京1号", "floor", "3", "elevator", 1, "is_default", 1);
        return home;
    }

    /** Puts a product in the signed-in user's cart on the server; returns the cart id. */
    static int cart(int productId, int specId, int num) throws Exception {
        return AppHost.call("/Car/add_car", "product_id", productId, "spec_id", specId, "num", num).getJSONObject("data").getInt("car_id");
    }

    /** Places an order on the server for the signed-in user (one product, delivered to his first address); returns its id. */
    static int order(int productId, int specId, int num) throws Exception {
        int address = AppHost.call("/Address/lists").getJSONArray("data").getJSONObject(0).getInt("id");
        return AppHost.call("/Order/add_order", "enter_type", 1, "product_id", productId, "spec_id", specId, "num", num,
                "add_id", address, "send_type", 2, "dk_price", 0).getJSONObject("data").getInt("order_id");
    }

    /** Sets an order's status in the server's memory (paying and shipping are the shop's side). */
    static void setStatus(int orderId, int status) throws Exception {
        AppHost.set("orders", "id", orderId, "status", status);
    }

    /** An order as the server's details call gives it to the signed-in user. */
    static JSONObject orderDetails(int orderId) throws Exception {
        return AppHost.call("/Myorder/orderDetails", "order_id", orderId);
    }

    /** The view of a home tab's fragment (the tabs share view ids). */
    static View tab(Activity home, int index) {
        FragmentManager fm = ((FragmentActivity) home).getSupportFragmentManager();
        AppHost.runUntil(() -> fm.findFragmentByTag("" + index) != null);
        return fm.findFragmentByTag("" + index).getView();
    }

    /** A drag on the screen's refresh layout, its content scrolled to the end first (dy < 0, loads more) or to the top (refreshes). */
    static void pull(Activity a, int dy) {
        View layout = a.findViewById(R.id.smartRefreshLayout);
        scroll(layout, dy < 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame, so the content is laid out scrolled
        AppHost.drag(layout, dy);
    }

    private static void scroll(View v, boolean toEnd) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            if (list.getAdapter() != null) list.scrollToPosition(toEnd ? list.getAdapter().getItemCount() - 1 : 0);
        } else if (v instanceof ViewGroup) {
            if (v instanceof NestedScrollView) v.scrollTo(0, toEnd ? ((ViewGroup) v).getChildAt(0).getHeight() : 0);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i), toEnd);
        }
    }
}
