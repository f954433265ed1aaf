package com.valtavia.materials.user;

import static com.valtavia.materials.AppHost.post;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.materials.AppHost;
import com.valtavia.materials.R;
import com.valtavia.materials.config.Configs;
import com.valtavia.materials.ui.act.user.UserLoginAct;
import com.valtavia.materials.ui.fragment.tab.TabMemberFragment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the user-area tests: fresh accounts, the member tab, direct server calls. */
final class Member {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Member() {
    }

    static String freshMobile() {
        return String.format("139%08d", SEQ.incrementAndGet() % 100000000);
    }

    /** The SMS-code login screen with phone and code filled in and the agreement ticked, the login button tapped. */
    static Activity codeLogin(String mobile) {
        Activity login = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginAct.class));
        type(login, R.id.text_account, mobile);
        login.findViewById(R.id.check_layout).performClick();
        login.findViewById(R.id.tv_get_code).performClick();
        AppHost.runUntil(() -> AppHost.SERVER.smsCode(mobile) != null);
        type(login, R.id.et_code, AppHost.SERVER.smsCode(mobile));
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Registers a new account through the app with the seeded salesman's invite code; returns the home tabs. */
    static Activity register(String mobile) {
        Activity login = codeLogin(mobile);
        AppHost.runUntil(() -> login.findViewById(R.id.invite_layout) != null);
        login.findViewById(R.id.invite_layout).performClick();
        type(login, R.id.edit_invite, "ZS8888");
        login.findViewById(R.id.btn_complete).performClick();
        return AppHost.next();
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

    /** Answers the photo picker the screen opened last with one picked image file. */
    static void pickPhoto(Activity host) throws Exception {
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Intent picker;
        do { // the oldest request for a result comes first; skip those made before the picker
            picker = shadowOf(host).getNextStartedActivityForResult().intent;
        } while (!picker.getComponent().getClassName().endsWith("BGAPhotoPickerActivity"));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the picker: answered here, not started
        String key = picker.getComponent().getClassName().contains(".utils.bga.") ? "EXTRA_SELECTED_PHOTOS" : "bga_picker_selected_photos";
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(key, photos));
    }

    /** Logs in through the server directly with an SMS code (no app); the server's answer. */
    static JSONObject smsLogin(String mobile) throws Exception {
        post("/Account/yzm", "{\"mobile\":\"" + mobile + "\",\"type\":1}");
        return post("/Account/yzm_login", "{\"mobile\":\"" + mobile + "\",\"yzm\":\"" + AppHost.SERVER.smsCode(mobile) + "\"}");
    }

    /** Sets a field of a user in the stand-in server's memory (for state no endpoint sets, such as a balance). */
    static void setServerUser(String mobile, String field, Object value) throws Exception {
        Field store = AppHost.SERVER.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(AppHost.SERVER);
        Field users = st.getClass().getDeclaredField("users");
        users.setAccessible(true);
        for (Object u : (List<?>) users.get(st)) {
            Field m = u.getClass().getDeclaredField("mobile");
            m.setAccessible(true);
            if (!mobile.equals(m.get(u))) continue;
            Field f = u.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(u, value);
        }
    }

    /** Hands the result a finished child screen set back to the screen that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
    }

    /** The row view at a position of a list, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 6000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static int count(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        org.junit.Assert.assertTrue(AppHost.runUntil(done));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tapDialog(int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static JSONObject info() throws Exception {
        return call("/Member/index").getJSONObject("data").getJSONObject("userinfo");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int uid() {
        return (Integer) SPUtils.get(Configs.UID, -1);
    }

    static String token() {
        return (String) SPUtils.get(Configs.TOKEN, "");
    }

    /** Calls the server directly as the logged-in user (uid and token from the app's prefs). */
    static JSONObject call(String path, String... keyValues) throws Exception {
        JSONObject body = new JSONObject().put("uid", uid()).put("token", token());
        for (int i = 0; i < keyValues.length; i += 2) body.put(keyValues[i], keyValues[i + 1]);
        return post(path, body.toString());
    }

}
