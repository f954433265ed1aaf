/*
 * Robolectric tests drive the image and video release screens and the product chooser against the
 * server that AppHost.post talks to, then read each released post back through Forum.details to
 * check its title, type and images. A release test logs in and opens a screen with the categories
 * fetched from the server. It then types a title, confirms a category, adds a photo and calls
 * publish, which taps the toolbar's right text and drains started intents until the success
 * screen's intent turns up. The video path first registers PhoneVideos under the media store
 * authority and inserts one row, so the video list screen has a file to offer. The failure tests
 * tap publish once inside AppHost.failing, check that no loading dialog stays open, then publish
 * again on the same activity.
 */
package com.valtavia.materials.tie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavia.library.weight.loading.LoadingDialog;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.http.resp.BrandResp;
import com.valtavia.materials.ui.act.tie.TieProductAct;
import com.valtavia.materials.ui.act.tie.TieReleaseImageAct;
import com.valtavia.materials.ui.act.tie.TieReleaseSuccessAct;
import com.valtavia.materials.ui.act.tie.TieReleaseVideoAct;
import com.valtavia.materials.ui.act.tie.TieVideoListAct;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 82–83: publishing an image post and a video post. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {
    @After
    public void cancelRequests() {
        AppHost.cancelRequests();
    }

    /** The phone's media store as far as videos go: rows inserted are the rows queried. */
    public static class PhoneVideos extends ContentProvider {
        /**
         * There is one cursor per provider instance: insert appends to it and query hands back
         * this same object. A row inserted before the video list opens is therefore what the list
         * reads. The columns are the file path and the duration in milliseconds.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});

        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and sort order are ignored, so every caller shares one
         * cursor and its read position.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return rows; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // ContentValues gives null for a missing key, so a row without a duration stores null
            // in that column.
            rows.addRow(new Object[]{v.getAsString(MediaStore.Video.Media.DATA), v.getAsLong(MediaStore.Video.Media.DURATION)});
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
    }

    /** Opens a release screen with the forum's categories, as its caller passes them ("brands"). */
    private static Activity open(Class<? extends Activity> cls) throws Exception {
        // The reply's data array is turned back into JSON text so Gson can map it onto a list of
        // BrandResp.
        String cats = AppHost.post("/invitation/get_category", "{}").getJSONArray("data").toString();
        ArrayList<BrandResp> brands = new Gson().fromJson(cats, new TypeToken<ArrayList<BrandResp>>() { }.getType());
        return AppHost.open(cls, "brands", brands);
    }

    /** Types a title and picks the first category in the picker. */
    private static void titleAndCategory(Activity a, String title) {
        AppHost.type(a, R.id.edit_tie_title, title);
        a.findViewById(R.id.brand_layout).performClick();
        AppHost.findText(AppHost.dialog(), "确定").performClick();
    }

    /** Taps the photo grid's "+" (its last cell), chooses the album, and returns one photo from the picker. */
    private static void pickPhoto(Activity a) throws Exception {
        ((ViewGroup) AppHost.row(a, R.id.snpl_photos, AppHost.count(a, R.id.snpl_photos) - 1)).getChildAt(0).performClick();
        AppHost.tapDialog(R.id.text_photo);
        AppHost.pickPhoto(a);
    }

    /** Publishes and returns the id of the post the success page was opened for. */
    private static int publish(Activity a) {
        a.findViewById(R.id.base_toolbar_right_text).performClick();
        // A one-element array is used because the lambda below can only capture an effectively
        // final variable.
        Intent[] done = {null}; // the pickers' intents are still queued before it
        AppHost.runUntil(() -> {
            // Each poll drains the whole queue of started intents and keeps only the success
            // screen's intent; earlier picker intents are dropped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(TieReleaseSuccessAct.class.getName())) done[0] = i;
            return done[0] != null;
        });
        // If no success intent appeared, the latest toast becomes the assertion message, showing
        // why the release was refused.
        assertTrue(ShadowToast.getTextOfLatestToast(), done[0] != null);
        // The success screen is started from the captured intent, and its tieId extra is read,
        // with -1 when the extra is absent.
        return AppHost.start(done[0]).getIntent().getIntExtra("tieId", -1);
    }

    @Test
    public void publishImagePost() throws Exception {
        AppHost.login("13800000001");
        Activity a = open(TieReleaseImageAct.class);
        titleAndCategory(a, "新铺的木地板");
        // Publishing before any photo is picked must be refused with this toast, and the same
        // activity then goes on to add a photo.
        a.findViewById(R.id.base_toolbar_right_text).performClick();
        assertEquals("最少上传一张图片", ShadowToast.getTextOfLatestToast());
        pickPhoto(a);
        int id = publish(a);
        org.json.JSONObject post = Forum.details(id).getJSONObject("data");
        assertEquals("新铺的木地板", post.getString("title"));
        // Only one photo was picked, so imgarr_url must hold exactly one entry.
        assertEquals(1, post.getJSONArray("imgarr_url").length());
    }

    /** The video comes from the phone's videos (TieVideoListAct reads MediaStore; a row is given to its query). */
    @Test
    public void publishVideoPost() throws Exception {
        AppHost.login("13800000001");
        int id = publish(videoPost());
        org.json.JSONObject post = Forum.details(id).getJSONObject("data");
        // The video screen's post must come back with type 2 and a non-empty video value.
        assertEquals(2, post.getInt("invitation_type"));
        assertTrue(post.getString("video").length() > 0);
    }

    /** The video screen with a title, a category, a cover and a video from the phone's videos, ready to publish. */
    private static Activity videoPost() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are all zero; the playback length is supplied to ShadowMediaPlayer further
            // down instead of being read from the file.
            out.write(new byte[2048]);
        }
        // The content resolver then routes MediaStore queries and the insert below to PhoneVideos.
        Robolectric.setupContentProvider(PhoneVideos.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getPath());
        // 15000 ms is a 15 s clip; the media player below is given the same length, so both
        // sources agree.
        row.put(MediaStore.Video.Media.DURATION, 15000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO);

        // MediaInfo takes the duration (15000 ms) and a preparation delay (0), so the player
        // prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Activity a = open(TieReleaseVideoAct.class);
        titleAndCategory(a, "阳台改造全过程");
        // The photo picked here is the cover; the video is chosen after it.
        pickPhoto(a);
        a.findViewById(R.id.img_video).performClick();
        AppHost.tapDialog(R.id.text_photo);
        // The video source is started for a result, so starting that intent by hand yields the
        // list screen whose result then goes back to a.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity videos = AppHost.start(ask);
        assertTrue(videos instanceof TieVideoListAct);
        // Row 0 is the single row inserted above into this test's provider.
        AppHost.row(videos, R.id.recyclerView, 0).performClick();
        AppHost.returnResult(a, videos);
        return a;
    }

    private static boolean loading() {
        // Only a LoadingDialog that is still showing counts; dialogs that were shown and later
        // dismissed are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog && d.isShowing()) return true;
        return false;
    }

    /** An image post with one photo, whose publish fails at the given request: the loading closes. */
    private static Activity failedImagePost(String path) throws Exception {
        AppHost.login("13800000001");
        Activity a = open(TieReleaseImageAct.class);
        titleAndCategory(a, "新铺的木地板");
        pickPhoto(a);
        // The first tap runs while requests to the given path fail; callers then publish again on
        // this same activity.
        AppHost.failing(path, () -> a.findViewById(R.id.base_toolbar_right_text).performClick());
        assertFalse(loading());
        return a;
    }

    /** The released post's image ids; its cover (icon) is the first. */
    private static List<Integer> images(int id) throws Exception {
        JSONObject post = Forum.details(id).getJSONObject("data");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < post.getJSONArray("imgarr_url").length(); i++) ids.add(post.getJSONArray("imgarr_url").getJSONObject(i).getInt("id"));
        // The icon must equal the first image id as text, or be empty when there are no images.
        // For example, ids [41, 42] require the icon "41".
        assertEquals(post.getString("icon"), ids.isEmpty() ? "" : "" + ids.get(0));
        return ids;
    }

    @Test
    public void failedImageUploadThenPublishAgain() throws Exception {
        Activity a = failedImagePost("/Upload/upload");
        // Exactly one image after the retry means the failed attempt left no extra image on the
        // post.
        assertEquals(1, images(publish(a)).size());
    }

    @Test
    public void failedReleaseThenPublishAgain() throws Exception {
        Activity a = failedImagePost("/invitation/set_invitation");
        assertEquals(1, images(publish(a)).size());
    }

    @Test
    public void photoAddedAfterAFailedReleaseIsReleased() throws Exception {
        Activity a = failedImagePost("/invitation/set_invitation");
        pickPhoto(a);
        // The photo added after the failure must be released too, so the count rises from one to
        // two.
        assertEquals(2, images(publish(a)).size());
    }

    @Test
    public void failedCoverUploadThenPublishAgain() throws Exception {
        AppHost.login("13800000001");
        Activity a = videoPost();
        // The cover goes through the upload path, so failing that path fails this first attempt;
        // the retry must still release a type-2 post.
        AppHost.failing("/Upload/upload", () -> a.findViewById(R.id.base_toolbar_right_text).performClick());
        assertFalse(loading());
        assertEquals(2, Forum.details(publish(a)).getJSONObject("data").getInt("invitation_type"));
    }

    /** The product chooser: a refresh that fails shows no rows of the emptied list (a tap on one would find no product). */
    @Test
    public void productsRefreshThatFailsLeavesNoStaleRows() throws Exception {
        AppHost.login("13800000001");
        Activity a = AppHost.open(TieProductAct.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The first page must show before the refresh, so the failed refresh has rows it could
        // leave behind.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0));
        AppHost.failing("/product/product", () -> AppHost.drag(a.findViewById(R.id.smartRefreshLayout), 500));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void productsLoadThePageThatFailed() throws Exception {
        AppHost.login("13800000001");
        AppHost.copies("products", 1, 11);
        try {
            // The first page holds 10 rows, as the wait below expects, so the total is 10 plus the
            // length of page 2 fetched directly.
            int all = 10 + AppHost.post("/product/product", "{\"page\":2}").getJSONObject("data").getJSONArray("product_list").length();
            Activity a = AppHost.open(TieProductAct.class);
            assertTrue(AppHost.runUntil(() -> AppHost.count(a, R.id.recyclerView) == 10));
            Forum.loadMoreAfterAFailure(a, "/product/product", all);
        } finally {
            // This runs even when an assertion fails, so the copies are dropped before later
            // tests.
            AppHost.dropCopies();
        }
    }
}
