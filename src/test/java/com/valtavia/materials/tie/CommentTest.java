/*
 * Robolectric tests of post comments: adding one, liking one, replying to one and deleting one's
 * own. Each test first reads the server's comment list with AppHost.call to work out the expected
 * counts, then drives TieDetailsAct and CommentAct through their views and compares the screen
 * with the server again. The helper comments(post, pid) asks for page 1 of the list; pid 0 gives
 * the top-level comments and a comment's id gives that comment's replies. allComments opens the
 * list the way the post page does and waits until the row count matches the server.
 */
package com.valtavia.materials.tie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.ui.act.CommentAct;
import com.valtavia.materials.ui.act.tie.TieDetailsAct;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 77–78: commenting on a post, the comment list, liking a comment, replies, deleting one's comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }

    /**
     * Only page 1 is fetched, so every count in these tests is the size of the first page.
     */
    private static JSONArray comments(int post, int pid) throws Exception {
        return AppHost.call("/invitation/comment_list", "return_id", post, "pid", pid, "page", 1)
                .getJSONObject("data").getJSONArray("list");
    }

    private static Activity details(int post) {
        Activity a = AppHost.open(TieDetailsAct.class, "tieId", post);
        // Waits until the comment entry view can be found, since tests click it or its neighbours
        // straight after.
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.text_add_comment) != null));
        return a;
    }

    /** Opens all comments the way the post page does (its "全部N条评论" row) and waits for the list. */
    private static Activity allComments(int post) throws Exception {
        // The count is read before the list opens, so the wait below targets the server's count at
        // that moment.
        int n = comments(post, 0).length();
        details(post).findViewById(R.id.text_comment_total).performClick();
        Activity a = AppHost.next();
        assertTrue(a instanceof CommentAct);
        assertTrue(AppHost.runUntil(() -> AppHost.count(a, R.id.recyclerView) == n));
        return a;
    }

    @Test
    public void commentOnPost() throws Exception {
        AppHost.login("13800000002");
        int before = Forum.details(1).getJSONObject("data").getInt("comment_num");
        Activity a = details(1);
        a.findViewById(R.id.text_add_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.img_send).performClick();
        // Sending empty input is refused with a toast before any request goes out.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_send_content)).setText("地砖缝用的什么颜色？");
        input.findViewById(R.id.img_send).performClick();
        // Success shows only as the total row going up by one.
        assertTrue(AppHost.runUntil(() -> ((TextView) a.findViewById(R.id.text_comment_total)).getText().toString()
                .equals("全部" + (before + 1) + "条评论")));
    }

    /** A new user likes a comment on the post page (the like shows; 关注 stays as it was), then withdraws it in the list. */
    @Test
    public void likeACommentInTheList() throws Exception {
        AppHost.register(AppHost.freshMobile());
        // This reads the like count of the first top-level comment before the new user taps it;
        // the first tap should raise it by one and the second, made from the list, should bring it
        // back.
        int count = comments(1, 0).getJSONObject(0).getInt("click_count");
        Activity post = details(1);
        assertTrue(AppHost.runUntil(() -> AppHost.count(post, R.id.recyclerView) > 0));
        AppHost.row(post, R.id.recyclerView, 0).findViewById(R.id.text_comment_praise).performClick();
        assertTrue(AppHost.runUntil(() -> ("" + (count + 1)).equals(
                ((TextView) AppHost.row(post, R.id.recyclerView, 0).findViewById(R.id.text_fabulous_num)).getText().toString())));
        // Liking a comment must leave the author's follow button unchanged for this fresh user.
        assertEquals("+ 关注", AppHost.text(post, R.id.text_collection));
        Activity a = allComments(1);
        AppHost.row(a, R.id.recyclerView, 0).findViewById(R.id.text_comment_praise).performClick();
        // holds repeats the server call on each tick until the withdrawn like brings click_count
        // back to its starting value.
        assertTrue(AppHost.runUntil(() -> AppHost.holds(() -> comments(1, 0).getJSONObject(0).getInt("click_count") == count)));
    }

    /** Replies: the comment's "查看N条回复" opens its replies (only them) and a reply is added to them. */
    @Test
    public void repliesToAComment() throws Exception {
        AppHost.login("13800000002");
        JSONArray top = comments(1, 0);
        int at = 0;
        while (top.getJSONObject(at).getInt("id") != 1) at++;
        int replies = comments(1, 1).length();
        Activity a = allComments(1);
        AppHost.row(a, R.id.recyclerView, at).findViewById(R.id.text_reply_num).performClick();
        Dialog dialog = null;
        // Scans the shown dialogs for the one holding the reply list; if several match, the last
        // one wins, and if none do, dialog stays null.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.reply_recycler_view) != null) dialog = d;
        RecyclerView list = dialog.findViewById(R.id.reply_recycler_view);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == replies));
        // The title shows the reply count followed by "条回复".
        assertEquals(replies + "条回复", ((TextView) dialog.findViewById(R.id.text_reply_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_reply_content)).setText("谢谢，我也去看看");
        dialog.findViewById(R.id.text_reply_send).performClick();
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == replies + 1));
        // The new reply must be on the server too, not only in the dialog's adapter.
        assertEquals(replies + 1, comments(1, 1).length());
    }

    /** Job 78: the delete mark on one's own comment removes it from the server and the list. */
    @Test
    public void deleteMyComment() throws Exception {
        AppHost.login("13800000002");
        // Posting with pid 0 makes a top-level comment by the signed-in user, and its id is kept
        // for the check below.
        int mine = AppHost.call("/invitation/add_reply", "return_id", 1, "pid", 0, "content", "先占个楼")
                .getJSONObject("data").getInt("id");
        Activity a = allComments(1);
        int n = comments(1, 0).length();
        // The new comment is expected first in the server's list, which is why row 0 on screen is
        // the one deleted.
        assertEquals(mine, comments(1, 0).getJSONObject(0).getInt("id"));
        AppHost.row(a, R.id.recyclerView, 0).findViewById(R.id.text_delete).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.count(a, R.id.recyclerView) == n - 1));
        assertEquals(n - 1, comments(1, 0).length());
    }
}
