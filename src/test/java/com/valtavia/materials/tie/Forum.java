package com.valtavia.materials.tie;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forum tests' helper: the signed-in user's posts on the server; failed requests and load-more. */
final class Forum {
    private Forum() {
    }

    /** A post of the signed-in user (status 1 published, 2 draft; type 1 images, 2 video); returns its id. */
    static int newPost(String title, int type, int status) throws Exception {
        return AppHost.call("/invitation/set_invitation", "title", title, "invitation_type", type, "status", status,
                "category_id", 1, "icon", "post_1_cover.png", "video", "clip.mp4").getJSONObject("data").getInt("id");
    }

    static JSONObject details(int id) throws Exception {
        return AppHost.call("/invitation/invitation_details", "id", id);
    }

    /** Runs the step with the app's next request to path failing as a network error, and waits for the network toast. */
    static void failing(String path, Runnable step) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        AppHost.failNext(path);
        step.run();
        String error = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() > toasts && error.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A pull up loads more but fails; the next pull up brings the list to all rows. */
    static void loadMoreAfterAFailure(Activity list, String path, int all) throws Exception {
        View refresh = list.findViewById(R.id.smartRefreshLayout);
        failing(path, () -> AppHost.drag(refresh, -500));
        AppHost.drag(refresh, -500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == all));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Puts n copies of the server's first product on it (new ids), so that its lists take two pages; undo with removeProducts. */
    @SuppressWarnings("unchecked")
    static List<Object> addProducts(int n) throws Exception {
        List<Object> products = (List<Object>) field(field(AppHost.SERVER, "store"), "products"), added = new ArrayList<>();
        Constructor<?> make = products.get(0).getClass().getDeclaredConstructor();
        make.setAccessible(true);
        for (int i = 0; i < n; i++) {
            Object p = make.newInstance();
            for (Field f : p.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                f.set(p, f.getName().equals("id") ? (Object) (90000 + i) : f.get(products.get(0)));
            }
            added.add(p);
        }
        products.addAll(added);
        return added;
    }

    @SuppressWarnings("unchecked")
    static void removeProducts(List<Object> added) throws Exception {
        ((List<Object>) field(field(AppHost.SERVER, "store"), "products")).removeAll(added);
    }

    /** The play state of the video player stand-in (VideoPlayer.STATE_IDLE once released). */
    static int playState(View player) throws Exception {
        return (Integer) field(player, "mPlayState");
    }
}
