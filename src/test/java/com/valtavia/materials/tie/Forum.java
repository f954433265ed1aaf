package com.valtavia.materials.tie;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import java.lang.reflect.Field;
import org.json.JSONObject;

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

    /** A pull up loads more but fails; the next pull up brings the list to all rows. */
    static void loadMoreAfterAFailure(Activity list, String path, int all) throws Exception {
        View refresh = list.findViewById(R.id.smartRefreshLayout);
        AppHost.failing(path, () -> AppHost.drag(refresh, -500));
        AppHost.drag(refresh, -500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == all));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The play state of the video player stand-in (VideoPlayer.STATE_IDLE once released). */
    static int playState(View player) throws Exception {
        return (Integer) field(player, "mPlayState");
    }
}
