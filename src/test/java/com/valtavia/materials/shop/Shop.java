package com.valtavia.materials.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.materials.AppHost;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the shop and order tests: direct server calls, fresh users, and opening screens as the app does. */
final class Shop {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Shop() {
    }

    /** Calls the stand-in server directly (to arrange or check its state). */
    static JSONObject post(String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], String.valueOf(kv[i + 1]));
        return AppHost.post(path, body.toString());
    }

    /** The signed-in user's uid and token, as the app stored them, for direct calls. */
    static Object[] me(Object... kv) {
        Object[] all = new Object[kv.length + 4];
        all[0] = "uid";
        all[1] = SPUtils.get("uid", -1);
        all[2] = "token";
        all[3] = SPUtils.get("token", "");
        System.arraycopy(kv, 0, all, 4, kv.length);
        return all;
    }

    /** Registers a new user (invited by 13800000001) on the server, logs in through the app, and gives him a Beijing address; returns the home tabs. */
    static Activity freshUser() throws Exception {
        String mobile = "139" + String.format("%08d", NEXT.incrementAndGet());
        post("/Account/yzm", "mobile", mobile, "type", 1);
        post("/Account/yzm_login", "mobile", mobile, "yzm", AppHost.SERVER.smsCode(mobile));
        post("/Account/register", "mobile", mobile, "reg_type", 1, "invit_code", "ZS8888");
        Activity home = AppHost.login(mobile);
        post("/Address/add_address", me("username", "测试", "mobile", mobile, "province_id", 1, "city_id", 2, "county_id", 3,
                "address", "望京1号", "floor", "3", "elevator", 1, "is_default", 1));
        return home;
    }

    /** Puts a product in the signed-in user's cart on the server; returns the cart id. */
    static int cart(int productId, int specId, int num) throws Exception {
        return post("/Car/add_car", me("product_id", productId, "spec_id", specId, "num", num)).getJSONObject("data").getInt("car_id");
    }

    /** Places an order on the server for the signed-in user (one product, delivered to his first address); returns its id. */
    static int order(int productId, int specId, int num) throws Exception {
        int address = post("/Address/lists", me()).getJSONArray("data").getJSONObject(0).getInt("id");
        return post("/Order/add_order", me("enter_type", 1, "product_id", productId, "spec_id", specId, "num", num,
                "add_id", address, "send_type", 2, "dk_price", 0)).getJSONObject("data").getInt("order_id");
    }

    /** Sets an order's status in the server's memory (paying and shipping are the shop's side). */
    static void setStatus(int orderId, int status) throws Exception {
        set("orders", "id", orderId, "status", status);
    }

    /** Sets the signed-in user's balance in the server's memory. */
    static void setBalance(double balance) throws Exception {
        set("users", "uid", (Integer) SPUtils.get("uid", -1), "balance", balance);
    }

    private static void set(String list, String idField, int id, String field, Object value) throws Exception {
        Field store = AppHost.SERVER.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(AppHost.SERVER);
        Field items = st.getClass().getDeclaredField(list);
        items.setAccessible(true);
        for (Object o : (List<?>) items.get(st)) {
            Field f = o.getClass().getDeclaredField(idField);
            f.setAccessible(true);
            if (f.getInt(o) != id) continue;
            f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(o, value);
        }
    }

    /** An order as the server's details call gives it to the signed-in user. */
    static JSONObject orderDetails(int orderId) throws Exception {
        return post("/Myorder/orderDetails", me("order_id", orderId));
    }

    /** Starts an activity with the extras the app puts in its intent. */
    static Activity open(Class<? extends Activity> cls, Object... kv) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Integer) b.putInt((String) kv[i], (Integer) v);
            else if (v instanceof Long) b.putLong((String) kv[i], (Long) v);
            else if (v instanceof Double) b.putDouble((String) kv[i], (Double) v);
            else b.putString((String) kv[i], (String) v);
        }
        intent.putExtras(b);
        return AppHost.start(intent);
    }

    interface Check { boolean get() throws Exception; }

    /** For runUntil: a server check, false while it throws. */
    static boolean holds(Check c) {
        try {
            return c.get();
        } catch (Exception e) {
            return false;
        }
    }

    /** The view showing this text in the latest dialog, or null. */
    static View dialogText(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? null : ShopBrowseTest.findText(d.getWindow().getDecorView(), text);
    }

    /** The view of a home tab's fragment (the tabs share view ids). */
    static View tab(Activity home, int index) {
        FragmentManager fm = ((FragmentActivity) home).getSupportFragmentManager();
        AppHost.runUntil(() -> fm.findFragmentByTag("" + index) != null);
        return fm.findFragmentByTag("" + index).getView();
    }

    static int count(Activity a, int listId) {
        return count(a.getWindow().getDecorView(), listId);
    }

    static int count(View root, int listId) {
        RecyclerView l = root.findViewById(listId);
        return l.getAdapter() == null ? 0 : l.getAdapter().getItemCount();
    }

    /** Lays a list out and taps a view of one of its rows. */
    static void clickRow(Activity a, int listId, int position, int childId) {
        clickRow(a.getWindow().getDecorView(), listId, position, childId);
    }

    static void clickRow(View root, int listId, int position, int childId) {
        row(root, listId, position).findViewById(childId).performClick();
    }

    /** Lays a list out and gives one of its rows. */
    static View row(View root, int listId, int position) {
        RecyclerView l = root.findViewById(listId);
        l.measure(0, 0);
        l.layout(0, 0, 1080, 20000);
        return l.findViewHolderForAdapterPosition(position).itemView;
    }
}
