package com.valtavia.materials.user;

import static com.valtavia.materials.AppHost.post;
import android.app.Activity;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.lzy.okgo.OkGo;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.ui.fragment.tab.TabMemberFragment;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;

/** Shared steps of the user-area tests: the member tab, server logins, server records and answers. */
final class Member {
    private Member() {
    }

    /** Opens the member tab of the home tabs and waits for the user info to show; returns the tab's view. */
    static View tab(Activity home) {
        home.findViewById(R.id.tab_mine).performClick();
        TabMemberFragment[] tab = new TabMemberFragment[1];
        AppHost.runUntil(() -> {
            for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
                if (f instanceof TabMemberFragment) tab[0] = (TabMemberFragment) f;
            return tab[0] != null && tab[0].getMUserInfo() != null;
        });
        return tab[0].getView();
    }

    /** Taps a row of the member tab and starts the screen it asks for. */
    static Activity open(View tab, int id) {
        tab.findViewById(id).performClick();
        return AppHost.next();
    }

    /** Logs in through the server directly with an SMS code (no app); the server's answer. */
    static JSONObject smsLogin(String mobile) throws Exception {
        post("/Account/yzm", "{\"mobile\":\"" + mobile + "\",\"type\":1}");
        return post("/Account/yzm_login", "{\"mobile\":\"" + mobile + "\",\"yzm\":\"" + AppHost.SERVER.smsCode(mobile) + "\"}");
    }

    /** Adds a record to one of the server's lists (for state no endpoint makes in a few steps): field, value pairs. */
    @SuppressWarnings("unchecked")
    static void add(String list, Object... kv) throws Exception {
        Field store = AppHost.SERVER.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(AppHost.SERVER);
        Field items = st.getClass().getDeclaredField(list);
        items.setAccessible(true);
        Class<?> type = (Class<?>) ((ParameterizedType) items.getGenericType()).getActualTypeArguments()[0];
        Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Object record = make.newInstance();
        for (int i = 0; i < kv.length; i += 2) {
            Field f = type.getDeclaredField((String) kv[i]);
            f.setAccessible(true);
            f.set(record, kv[i + 1]);
        }
        synchronized (st) {
            ((List<Object>) items.get(st)).add(record);
        }
    }

    interface Edit { void on(JSONObject answer) throws Exception; }

    /** The app's next request whose URL path ends so gets the server's answer as edit changes it. */
    static void editNext(String path, Edit edit) throws Exception {
        Field f = OkGo.class.getDeclaredField("okHttpClient");
        f.setAccessible(true);
        AtomicBoolean pending = new AtomicBoolean(true);
        f.set(OkGo.getInstance(), OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith(path) || !pending.getAndSet(false)) return r;
            try {
                JSONObject answer = new JSONObject(r.body().string());
                edit.on(answer);
                return r.newBuilder().body(ResponseBody.create(r.body().contentType(), answer.toString())).build();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }).build());
    }
}
