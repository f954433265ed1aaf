package com.valtavia.materials.tie;

import static com.valtavia.materials.AppHost.post;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.config.Configs;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Forum tests' helper: direct server calls with the signed-in user's session, and starting screens as the app does. */
final class Forum {
    private Forum() {
    }


    static int uid() {
        return (Integer) SPUtils.get(Configs.BaseKey.getUID(), -1);
    }

    /** The signed-in user's uid and token as the app sends them, for a JSON body. */
    static String me() {
        return "\"uid\":" + uid() + ",\"token\":\"" + SPUtils.get(Configs.BaseKey.getTOKEN(), "") + "\"";
    }

    /** A post of the signed-in user (status 1 published, 2 draft; type 1 images, 2 video); returns its id. */
    static int newPost(String title, int type, int status) throws Exception {
        return post("/invitation/set_invitation", "{" + me() + ",\"title\":\"" + title + "\",\"invitation_type\":" + type
                + ",\"status\":" + status + ",\"category_id\":1,\"icon\":\"post_1_cover.png\",\"video\":\"clip.mp4\"}")
                .getJSONObject("data").getInt("id");
    }

    static JSONObject details(int id) throws Exception {
        return post("/invitation/invitation_details", "{" + me() + ",\"id\":" + id + "}");
    }

    static Activity open(Class<? extends Activity> cls, Bundle extras) {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras));
    }

    static Bundle extras(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        return b;
    }

    /** Lays the list out so its rows exist, as on a screen. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list;
    }
}
