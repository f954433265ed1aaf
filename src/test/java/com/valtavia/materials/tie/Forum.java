package com.valtavia.materials.tie;

import com.valtavia.materials.AppHost;
import org.json.JSONObject;

/** Forum tests' helper: the signed-in user's posts on the server. */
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
}
