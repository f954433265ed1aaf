package com.valtavia.materials.tie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.yc.video.player.VideoPlayer;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.ui.act.tie.TieDetailsAct;
import com.valtavia.materials.ui.act.tie.TieDraftsAct;
import com.valtavia.materials.ui.act.tie.TieDraftsReleaseAct;
import com.valtavia.materials.ui.act.tie.TieFansAct;
import com.valtavia.materials.ui.act.tie.TieListAct;
import com.valtavia.materials.ui.act.tie.TiePersonalAct;
import com.valtavia.materials.ui.act.tie.TieReleaseSuccessAct;
import com.valtavia.materials.ui.act.tie.TieSearchAct;
import com.valtavia.materials.ui.act.user.UserLoginAct;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 73–76 and 79–84: forum homes, fans, follow, reading and liking posts, drafts, deleting and searching posts. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }

    /** Job 73: another user's forum home shows their name and posts; the fans count opens their fans. */
    @Test
    public void personalHomeShowsPostsAndFans() throws Exception {
        AppHost.login("13800000002");
        JSONObject home = AppHost.post("/bar_member/home_index", "{\"m_uid\":2,\"uid\":1,\"type\":1,\"page\":1}").getJSONObject("data");
        Activity a = AppHost.open(TiePersonalAct.class, "userId", 1);
        assertTrue(AppHost.runUntil(() -> AppHost.text(a, R.id.text_username).equals("张三")));
        assertEquals(home.getJSONObject("list").getJSONArray("list").length(), AppHost.count(a, R.id.recyclerView));
        int fans = home.getJSONObject("member").getInt("fans_number");
        assertEquals(String.valueOf(fans), AppHost.text(a, R.id.text_fans_num));
        a.findViewById(R.id.fans_layout).performClick();
        Activity list = AppHost.next();
        assertTrue(list instanceof TieFansAct);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == fans));
    }

    /** Job 74: following from a forum home changes the server's follow state and the button. */
    @Test
    public void followFromPersonalHome() throws Exception {
        AppHost.login("13800000001");
        String ask = "{\"m_uid\":1,\"uid\":2,\"type\":1,\"page\":1}";
        int before = AppHost.post("/bar_member/home_index", ask).getJSONObject("data").getJSONObject("member").getInt("follow_status");
        Activity a = AppHost.open(TiePersonalAct.class, "userId", 2);
        assertTrue(AppHost.runUntil(() -> AppHost.text(a, R.id.text_username).equals("李四")));
        a.findViewById(R.id.text_collection).performClick();
        String now = before == 2 ? "已关注" : "+ 关注";
        assertTrue(AppHost.runUntil(() -> AppHost.text(a, R.id.text_collection).equals(now)));
        int after = AppHost.post("/bar_member/home_index", ask).getJSONObject("data").getJSONObject("member").getInt("follow_status");
        assertEquals(before == 2, after != 2); // 1 following, 3 following each other, 2 not following
    }

    /** Job 75: an image post shows its title, its comment total and its first comments. */
    @Test
    public void readImagePost() throws Exception {
        AppHost.login("13800000002");
        JSONObject post = Forum.details(1).getJSONObject("data");
        Activity a = AppHost.open(TieDetailsAct.class, "tieId", 1);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.text_content) != null
                && AppHost.text(a, R.id.text_content).equals("客厅铺完抛光砖了，效果分享")));
        assertEquals("全部" + post.getInt("comment_num") + "条评论", AppHost.text(a, R.id.text_comment_total));
        assertEquals(post.getJSONArray("comment").length(), AppHost.count(a, R.id.recyclerView));
    }

    /** Job 75: a video post opens the player on the post's video. */
    @Test
    public void readVideoPost() throws Exception {
        AppHost.login("13800000001");
        int id = Forum.newPost("阳台改造视频", 2, 1);
        String url = Forum.details(id).getJSONObject("data").getString("video_url");
        Activity a = AppHost.open(TieDetailsAct.class, "tieId", id);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.videoView) != null));
        assertEquals("阳台改造视频", AppHost.text(a, R.id.text_content));
        assertEquals(url, ((VideoPlayer) a.findViewById(R.id.videoView)).getUrl());
    }

    /** Job 76: liking a post flips the server's like and the count on screen. */
    @Test
    public void likePost() throws Exception {
        AppHost.login("13800000002");
        JSONObject post = Forum.details(1).getJSONObject("data");
        int expected = post.getInt("invitation_fabulous_num") + (post.getInt("invitation_fabulous_status") == 1 ? -1 : 1);
        Activity a = AppHost.open(TieDetailsAct.class, "tieId", 1);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.fabulous_layout) != null));
        a.findViewById(R.id.fabulous_layout).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.text(a, R.id.text_fabulous_num).equals(String.valueOf(expected))));
        assertEquals(expected, Forum.details(1).getJSONObject("data").getInt("invitation_fabulous_num"));
    }

    /** Job 79: the author deletes a post from its page after confirming; the server no longer has it. */
    @Test
    public void deleteMyPost() throws Exception {
        AppHost.login("13800000001");
        int id = Forum.newPost("要删除的帖子", 1, 1);
        Activity a = AppHost.open(TieDetailsAct.class, "tieId", id);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.fabulous_layout) != null));
        a.findViewById(R.id.base_toolbar_right_img).performClick();
        AppHost.tapDialog(R.id.tv_confirm);
        assertTrue(AppHost.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(201, Forum.details(id).getInt("code"));
    }

    /** Job 80: the drafts button of one's own forum home lists the user's drafts. */
    @Test
    public void myDraftsFromMyHome() throws Exception {
        AppHost.login("13800000001");
        Forum.newPost("草稿一则", 1, 2);
        int drafts = AppHost.call("/invitation/get_invitation", "category_id", -3, "page", 1)
                .getJSONObject("data").getJSONArray("list").length();
        Activity home = AppHost.open(TiePersonalAct.class, "userId", AppHost.uid());
        assertTrue(AppHost.runUntil(() -> AppHost.text(home, R.id.text_username).equals("张三")));
        home.findViewById(R.id.text_drafts).performClick();
        Activity a = AppHost.next();
        assertTrue(a instanceof TieDraftsAct);
        assertTrue(AppHost.runUntil(() -> AppHost.count(a, R.id.recyclerView) == drafts));
    }

    /** Job 81: publishing a draft makes it public and opens the success page. */
    @Test
    public void publishDraft() throws Exception {
        AppHost.login("13800000001");
        int id = Forum.newPost("草稿待发布", 1, 2);
        Activity a = AppHost.open(TieDraftsReleaseAct.class, "tieId", id);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.btn_release) != null));
        a.findViewById(R.id.btn_release).performClick();
        assertTrue(AppHost.next() instanceof TieReleaseSuccessAct);
        assertEquals(1, Forum.details(id).getJSONObject("data").getInt("status"));
    }

    /** Job 84: searching a word lists the posts whose titles hold it. */
    @Test
    public void searchPosts() throws Exception {
        AppHost.login("13800000002");
        int found = AppHost.call("/invitation/get_invitation", "category_id", 0, "keywords", "抛光砖", "page", 1)
                .getJSONObject("data").getJSONArray("list").length();
        Activity search = AppHost.open(TieSearchAct.class);
        EditText words = search.findViewById(R.id.text_search_words);
        words.setText("抛光砖");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity list = AppHost.next();
        assertTrue(list instanceof TieListAct);
        assertTrue(found > 0);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == found));
    }
    /** Liking while signed out: the server answers 205 and the app opens the login screen. */
    @Test
    public void likeWhenSignedOutOpensLogin() {
        Activity a = AppHost.open(TieDetailsAct.class, "tieId", 1);
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.fabulous_layout) != null));
        a.findViewById(R.id.fabulous_layout).performClick();
        assertTrue(AppHost.next() instanceof UserLoginAct);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** Back on a post whose details failed to load closes the screen. */
    @Test
    public void backAfterFailedDetailsClosesThePost() throws Exception {
        Activity[] a = {null};
        AppHost.failing("/invitation/invitation_details", () -> a[0] = AppHost.open(TieDetailsAct.class, "tieId", 1));
        a[0].findViewById(R.id.base_toolbar_back).performClick();
        assertTrue(a[0].isFinishing());
    }

    /** A failed load-more of the drafts loads the same page on the next pull. */
    @Test
    public void draftsLoadThePageThatFailed() throws Exception {
        AppHost.register(AppHost.freshMobile());
        for (int i = 0; i < 11; i++) Forum.newPost("草稿" + i, 1, 2);
        Activity list = AppHost.open(TieDraftsAct.class);
        assertTrue(AppHost.runUntil(() -> AppHost.count(list, R.id.recyclerView) == 10));
        Forum.loadMoreAfterAFailure(list, "/invitation/get_invitation", 11);
    }

    /** A forum home whose first load failed still shows, and a pull loads it; a failed load-more loads that page again. */
    @Test
    public void personalHomeAfterFailedLoads() throws Exception {
        AppHost.register(AppHost.freshMobile());
        for (int i = 0; i < 11; i++) Forum.newPost("动态" + i, 1, 1);
        Activity[] a = {null};
        AppHost.failing("/bar_member/home_index", () -> a[0] = AppHost.open(TiePersonalAct.class, "userId", AppHost.uid()));
        assertEquals(View.VISIBLE, a[0].findViewById(R.id.parentLayout).getVisibility());
        AppHost.drag(a[0].findViewById(R.id.smartRefreshLayout), 500);
        assertTrue(AppHost.runUntil(() -> AppHost.count(a[0], R.id.recyclerView) == 10));
        ((View) a[0].findViewById(R.id.parentLayout).getParent()).scrollTo(0, 1000000); // the page scrolls as a whole
        Forum.loadMoreAfterAFailure(a[0], "/bar_member/home_index", 11);
    }

    /** A post's screen as the system builds it, once its post is shown. */
    private static ActivityController<? extends Activity> shown(Class<? extends Activity> cls, int post) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls,
                new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("tieId", post)).setup();
        assertTrue(AppHost.runUntil(() -> c.get().findViewById(R.id.text_content) != null));
        return c;
    }

    /** A rotation re-creates a post's screen with its fragment (images and video; details and drafts); it shows the post again. */
    @Test
    public void postScreensSurviveRecreation() throws Exception {
        AppHost.login("13800000001");
        Object[][] cases = {{TieDetailsAct.class, 1, "客厅铺完抛光砖了，效果分享"},
                {TieDetailsAct.class, Forum.newPost("阳台视频", 2, 1), "阳台视频"},
                {TieDraftsReleaseAct.class, Forum.newPost("图片草稿", 1, 2), "图片草稿"},
                {TieDraftsReleaseAct.class, Forum.newPost("视频草稿", 2, 2), "视频草稿"}};
        for (Object[] k : cases) {
            ActivityController<? extends Activity> c = shown((Class<? extends Activity>) k[0], (Integer) k[1]);
            c.recreate();
            assertTrue(AppHost.runUntil(() -> c.get().findViewById(R.id.text_content) != null
                    && k[2].equals(AppHost.text(c.get(), R.id.text_content))));
        }
    }

    /** Leaving a video post (its details, or a video draft) releases its player. */
    @Test
    public void leavingAVideoPostReleasesThePlayer() throws Exception {
        AppHost.login("13800000001");
        for (ActivityController<? extends Activity> c : java.util.Arrays.asList(shown(TieDetailsAct.class, Forum.newPost("视频帖", 2, 1)),
                shown(TieDraftsReleaseAct.class, Forum.newPost("视频草稿", 2, 2)))) {
            View player = c.get().findViewById(R.id.videoView);
            assertTrue(((VideoPlayer) player).isPlaying());
            c.pause().stop().destroy();
            assertEquals(VideoPlayer.STATE_IDLE, Forum.playState(player));
        }
    }
}
