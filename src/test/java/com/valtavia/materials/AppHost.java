package com.valtavia.materials;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.valtavia.materials.ui.act.user.UserLoginAct;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.ShopServer;

/**
 * The host's part for tests and the start command: runs the shop's stand-in server, points the app at it, and
 * starts activities as the system would (the launcher activity from the manifest, then each one the app starts).
 */
public final class AppHost {
    public static final ShopServer SERVER;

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

    /** Logs in through the app's SMS-code login screen, as a user does; returns the home tabs it opens. */
    public static Activity login(String mobile) {
        cancelRequests();
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), UserLoginAct.class));
        ((EditText) login.findViewById(R.id.text_account)).setText(mobile);
        login.findViewById(R.id.check_layout).performClick();
        login.findViewById(R.id.tv_get_code).performClick();
        runUntil(() -> SERVER.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(SERVER.smsCode(mobile));
        login.findViewById(R.id.btn_login).performClick();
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
}
