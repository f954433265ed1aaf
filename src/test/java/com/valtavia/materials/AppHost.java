package com.valtavia.materials;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.materials.config.Configs;
import com.valtavia.materials.ui.act.user.UserLoginAct;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.ShopServer;

/**
 * The host's part for tests and the start command: runs the shop's stand-in server, points the app at it, and
 * starts activities as the system would (the launcher activity from the manifest, then each one the app starts);
 * and the tests' shared steps: direct server calls, fresh users, and reading and tapping screens.
 */
public final class AppHost {
    public static final ShopServer SERVER;
    private static final AtomicInteger MOBILES = new AtomicInteger();

    static {
        try {
            SERVER = ShopServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("materials.server", "http://127.0.0.1:" + SERVER.port());
    }

    private AppHost() {
    }

    /** Calls the stand-in server directly (to arrange or check its state): posts the JSON body to /app + path. */
    public static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("materials.server") + "/app" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Cancels the app's requests still on their way, so that none answers into the next test. */
    public static void cancelRequests() {
        com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
    }

    /** Makes the app's next request whose path ends with this one fail as a network error does (the server is not reached). */
    public static void failNext(String path) throws Exception {
        Field f = com.lzy.okgo.OkGo.class.getDeclaredField("okHttpClient");
        f.setAccessible(true);
        AtomicBoolean pending = new AtomicBoolean(true);
        f.set(com.lzy.okgo.OkGo.getInstance(), com.lzy.okgo.OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(path) && pending.getAndSet(false)) throw new IOException("no network");
            return chain.proceed(chain.request());
        }).build());
    }

    /** Runs the step with the app's next request to path failing as a network error, and waits for the network toast.
     *  The requests already on their way (an automatic load-more, say) answer first, so that the step's request is the one that fails. */
    public static void failing(String path, Runnable step) throws Exception {
        settle();
        int toasts = ShadowToast.shownToastCount();
        failNext(path);
        step.run();
        String error = RuntimeEnvironment.getApplication().getString(R.string.network_error);
        Assert.assertTrue(runUntil(() -> ShadowToast.shownToastCount() > toasts && error.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A finger's drag on a pull-to-refresh layout: up (dy < 0) loads more, after scrolling its list to the end; down at its top refreshes. */
    public static void drag(View refreshLayout, int dy) {
        if (dy < 0) scrollToEnd(refreshLayout);
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1000 + dy, 0));
    }

    private static void scrollToEnd(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame, so the list is laid out scrolled
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollToEnd(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Starts the app as a phone's launcher does: the manifest's launcher activity in the manifest's application. */
    public static Activity launch() {
        cancelRequests();
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the app asked for last, waiting for the app to ask. */
    public static Activity next() {
        Intent[] intent = new Intent[1];
        runUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0] == null ? null : start(intent[0]);
    }

    /** Runs the main looper, its clock and the network until the condition holds (at most 30 s). */
    public static boolean runUntil(BooleanSupplier done) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Logs in through the app's SMS-code login screen, as a user does; returns the home tabs, or for a new user the login screen. */
    public static Activity login(String mobile) {
        cancelRequests();
        Activity login = open(UserLoginAct.class);
        type(login, R.id.text_account, mobile);
        login.findViewById(R.id.check_layout).performClick();
        login.findViewById(R.id.tv_get_code).performClick();
        runUntil(() -> SERVER.smsCode(mobile) != null);
        type(login, R.id.et_code, SERVER.smsCode(mobile));
        login.findViewById(R.id.btn_login).performClick();
        runUntil(() -> login.findViewById(R.id.invite_layout) != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return login.findViewById(R.id.invite_layout) != null ? login : next();
    }

    /** A mobile number no user has; one counter for all test classes. */
    public static String freshMobile() {
        return String.format("139%08d", MOBILES.incrementAndGet());
    }

    /** Registers a new account through the app with the seeded salesman's invite code; returns the home tabs. */
    public static Activity register(String mobile) {
        Activity login = login(mobile);
        login.findViewById(R.id.invite_layout).performClick();
        type(login, R.id.edit_invite, "ZS8888");
        login.findViewById(R.id.btn_complete).performClick();
        return next();
    }

    /** The user's first start: the splash asks for consent, the user agrees, and the splash goes on to the home tabs. */
    public static Activity startToHome() {
        launch();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_agree) != null) dialog.findViewById(R.id.tv_agree).performClick();
        }
        return next();
    }

    public static int uid() {
        return (Integer) SPUtils.get(Configs.UID, -1);
    }

    /** Calls the server directly as the signed-in user (uid and token from the app's prefs; uid -1 signed out). */
    public static JSONObject call(String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject().put("uid", uid()).put("token", SPUtils.get(Configs.TOKEN, ""));
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        return post(path, body.toString());
    }

    /** The signed-in user's info as the server gives it. */
    public static JSONObject info() throws Exception {
        return call("/Member/index").getJSONObject("data").getJSONObject("userinfo");
    }

    private static final int COPY_IDS = 90000;
    private static int nextCopy = COPY_IDS;

    /** Adds n copies of a record of the server's products or categories, with new ids (the first is returned). */
    public static int copies(String list, int id, int n) throws Exception {
        List<Object> items = records(list);
        Object original = null;
        for (Object o : items) if (id(o) == id) original = o;
        int first = nextCopy;
        for (int i = 0; i < n; i++) {
            Object copy = new Gson().fromJson(new Gson().toJson(original), original.getClass());
            Field f = copy.getClass().getDeclaredField("id");
            f.setAccessible(true);
            f.setInt(copy, nextCopy++);
            items.add(copy);
        }
        return first;
    }

    /** Takes the copies away again. */
    public static void dropCopies() throws Exception {
        for (String list : new String[] {"products", "categories"}) records(list).removeIf(o -> id(o) >= COPY_IDS);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> records(String list) throws Exception {
        Field store = SERVER.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(SERVER);
        Field items = st.getClass().getDeclaredField(list);
        items.setAccessible(true);
        return (List<Object>) items.get(st);
    }

    private static int id(Object record) {
        try {
            Field f = record.getClass().getDeclaredField("id");
            f.setAccessible(true);
            return f.getInt(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field of the server's records whose key field has this value (for state no endpoint sets). */
    public static void set(String list, String key, Object keyValue, String field, Object value) throws Exception {
        for (Object o : records(list)) {
            Field f = o.getClass().getDeclaredField(key);
            f.setAccessible(true);
            if (!keyValue.equals(f.get(o))) continue;
            f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(o, value);
        }
    }

    public interface Check { boolean get() throws Exception; }

    /** For runUntil: a server check, false while it throws. */
    public static boolean holds(Check c) {
        try {
            return c.get();
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets the app's requests on their way answer, and their callbacks run, so that none answers into a screen destroyed next. */
    public static void settle() {
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        runUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void waitFor(BooleanSupplier done) {
        Assert.assertTrue(runUntil(done));
    }

    /** Starts an activity with the extras the app puts in its intent. */
    public static Activity open(Class<? extends Activity> cls, Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putSerializable((String) kv[i], (Serializable) kv[i + 1]);
        return start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(b));
    }

    /** Hands the result a finished child screen set back to the screen that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static int count(Activity a, int listId) {
        return count(a.getWindow().getDecorView(), listId);
    }

    public static int count(View root, int listId) {
        RecyclerView l = root.findViewById(listId);
        return l.getAdapter() == null ? 0 : l.getAdapter().getItemCount();
    }

    /** Lays a list out and gives one of its rows. */
    public static View row(Activity a, int listId, int position) {
        return row(a.getWindow().getDecorView(), listId, position);
    }

    public static View row(View root, int listId, int position) {
        RecyclerView l = root.findViewById(listId);
        l.measure(0, 0);
        l.layout(0, 0, 1080, 20000);
        return l.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The view under v showing this text, or null. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The latest dialog's window, or null. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    public static void tapDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    /** Answers the photo picker the screen opened last with one picked image file. */
    public static void pickPhoto(Activity host) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker;
        do { // the oldest request for a result comes first; skip those made before the picker
            picker = shadowOf(host).getNextStartedActivityForResult().intent;
        } while (!picker.getComponent().getClassName().endsWith("BGAPhotoPickerActivity"));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the picker: answered here, not started
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", photos));
    }
}
